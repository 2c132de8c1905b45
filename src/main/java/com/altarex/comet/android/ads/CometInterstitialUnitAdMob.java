/*
 * Wraps one AdMob InterstitialAd behind the CometInterstitialUnit calls. preloadIfNeeded builds
 * the ad and its listener on first use and asks for a load, isReadyToShow reports a loaded ad, and
 * showInterstitial shows it. The isLoading flag is set before each loadAd and cleared by the
 * listener on success or failure, so repeated preload calls never stack requests while one is
 * pending.
 */
package com.altarex.comet.android.ads;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.entity.CometInterstitialUnit;

/**
 * AdMob interstitial: loads once, and loads the next one after each is closed.
 */
public class CometInterstitialUnitAdMob extends CometInterstitialUnit {

	private final CometAndroidActivity baseActivity;
	/**
	 * Null until the first preloadIfNeeded; showInterstitial relies on it existing, which
	 * isReadyToShow checks first.
	 */
	private InterstitialAd interstitialAd;
	private boolean isLoading = false;

	public CometInterstitialUnitAdMob(CometAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void preloadIfNeeded() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(baseActivity);
			interstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID_PLACEHOLDER");
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isLoading = false;
				}

				@Override
				public void onAdFailedToLoad(final int errorCode) {
					isLoading = false;
					Gdx.app.log(this.getClass().getName(), "ADMOB interstitial onAdFailedToLoad: " + errorCode);
				}

				@Override
				public void onAdClosed() {
					// Re-enters preloadIfNeeded; the ad already exists, so only the load check
					// below runs.
					preloadIfNeeded();
				}
			});
		}

		if (!isLoading && !interstitialAd.isLoaded()) {
			isLoading = true;
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build());
		}
	}

	@Override
	public boolean isReadyToShow() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	@Override
	public void showInterstitial() {
		interstitialAd.show();
	}

}
