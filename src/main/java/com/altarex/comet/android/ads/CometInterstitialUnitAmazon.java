/*
 * Wraps one Amazon InterstitialAd behind the CometInterstitialUnit calls, in the same cycle as the
 * AdMob unit. preloadIfNeeded builds the ad and its listener once and asks for a load, and the
 * listener clears isLoading when the load succeeds or fails. isReady serves both to skip a new
 * request and to report readiness.
 */
package com.altarex.comet.android.ads;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.badlogic.gdx.Gdx;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.entity.CometInterstitialUnit;

/**
 * Amazon interstitial, shown before AdMob's when both are ready, as Amazon's banner is. It loads
 * once, and loads the next one after each is dismissed.
 */
public class CometInterstitialUnitAmazon extends CometInterstitialUnit {

	private final CometAndroidActivity baseActivity;
	private InterstitialAd interstitialAd;
	private boolean isLoading = false;

	public CometInterstitialUnitAmazon(CometAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean isPriority() {
		return true;
	}

	@Override
	public void preloadIfNeeded() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(baseActivity);
			interstitialAd.setListener(new DefaultAdListener() {
				@Override
				public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
					isLoading = false;
				}

				@Override
				public void onAdFailedToLoad(final Ad ad, final AdError error) {
					isLoading = false;
					Gdx.app.log(this.getClass().getName(), "AMAZON interstitial onAdFailedToLoad: " + error.getMessage());
				}

				@Override
				public void onAdDismissed(final Ad ad) {
					preloadIfNeeded();
				}
			});
		}

		// No new request goes out while one is pending or while an ad is ready.
		if (!isLoading && !interstitialAd.isReady()) {
			isLoading = true;
			interstitialAd.loadAd();
		}
	}

	@Override
	public boolean isReadyToShow() {
		return interstitialAd != null && interstitialAd.isReady();
	}

	@Override
	public void showInterstitial() {
		interstitialAd.showAd();
	}

}
