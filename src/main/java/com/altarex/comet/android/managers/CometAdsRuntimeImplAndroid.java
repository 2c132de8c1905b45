/*
 * Shows banner ads from two networks in one slot at the top of the root layout and hands
 * interstitial work to CometInterstitialManagerAndroid. initializeAds registers an Amazon and an
 * AdMob interstitial unit, then on the UI thread builds both banners, each starting GONE, and adds
 * them to the layout. Load callbacks, showBanner and hideBanner all go through
 * switchVisibleBannerIfNeeded, which on the UI thread leaves at most one banner visible: Amazon
 * when it has a loaded ad and the AdMob priority window opened by showBanner has passed, AdMob
 * otherwise. Lifecycle calls are forwarded to the views, and getVisibleBannerHeightPercent reports
 * how much screen the shown banner takes.
 */
package com.altarex.comet.android.managers;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.DefaultAdListener;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.android.ads.CometInterstitialManagerAndroid;
import com.altarex.comet.android.ads.CometInterstitialUnitAdMob;
import com.altarex.comet.android.ads.CometInterstitialUnitAmazon;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.manager.runtime.CometAdsRuntime;
import com.altarex.comet.util.CometConfigDebug;

public class CometAdsRuntimeImplAndroid implements CometAdsRuntime {
	private final CometAndroidActivity baseActivity;
	
	private final CometInterstitialManagerAndroid interstitialManager;
	
	private AdView adMobView;
	private AdLayout amazonAdView;
	/**
	 * Set by the Amazon load callbacks; while true and outside the AdMob priority window, Amazon
	 * is the banner chosen.
	 */
	protected boolean hasAmazonAdReadyToShow = false;
	/**
	 * When true, banner selection hides both banners, provided both views exist.
	 */
	private boolean hideAllBanners = false;
	/**
	 * Epoch milliseconds until which AdMob is preferred even if Amazon has an ad; the initial 0
	 * means no window is open.
	 */
	private long forceAdMobUntilMs;
	/**
	 * Time of the last AdMob open event, recorded in onAdOpened.
	 */
	protected long lastBannerClickMs;
	
	public CometAdsRuntimeImplAndroid(final CometAndroidActivity baseActivity) {
		this.baseActivity = baseActivity;
		this.interstitialManager = new CometInterstitialManagerAndroid(baseActivity);
	}
	
	@Override
	public void initializeAds() {
		// Interstitials are registered at once; banner building is posted to the UI thread and
		// finishes later.
		this.initializeInterstitials();
		this.initializeBanners();
	}
	
	private void initializeBanners() {
		this.baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final DisplayMetrics dMetrics = new DisplayMetrics();
				baseActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
				
				// Width is the short screen side and height 12% of the long side; on a 1080x1920
				// screen that is 1080 wide and (int)(1920*0.12)=230 tall.
				final int deviceShortSide = Math.min(dMetrics.heightPixels, dMetrics.widthPixels);
				final int bannerHeight = (int)(Math.max(dMetrics.heightPixels, dMetrics.widthPixels) * 0.12f);
				final int bannerWidth = deviceShortSide;
				
				final float deviceDensity = dMetrics.density;
				
				CometAdsRuntimeImplAndroid.this.buildAmazonBanner(bannerWidth, bannerHeight, deviceDensity);
				CometAdsRuntimeImplAndroid.this.buildAdmobBanner(bannerWidth, bannerHeight, deviceDensity);
				
				// One params object, full width, wrapped height and pinned to top center, is
				// passed when adding both views.
				final FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				// Amazon is added first, so AdMob is drawn over it where they overlap; selection
				// keeps only one of them shown.
				CometAdsRuntimeImplAndroid.this.baseActivity.rootLayout.addView(CometAdsRuntimeImplAndroid.this.amazonAdView, rlParams);
				CometAdsRuntimeImplAndroid.this.baseActivity.rootLayout.addView(CometAdsRuntimeImplAndroid.this.adMobView, rlParams);
			}
		});
	}
	
	private void initializeInterstitials() {
		this.interstitialManager.addInterstitialOption(new CometInterstitialUnitAmazon(this.baseActivity));
		this.interstitialManager.addInterstitialOption(new CometInterstitialUnitAdMob(this.baseActivity));
	}
	
	public void buildAmazonBanner(final int bannerWidthPixels, final int bannerHeightPixels, final float deviceDensity) {
		final int bannerWidthDp = (int) (bannerWidthPixels / deviceDensity);
		final int bannerHeightDp = (int) (bannerHeightPixels / deviceDensity);
		
		this.amazonAdView = new AdLayout(this.baseActivity, AdSize.SIZE_320x50);
		if (CometConfigDebug.is_AMAZON_AD_DEBUG_MODE()) {
			AdRegistration.enableLogging(true);
			AdRegistration.enableTesting(true);
		}
		
		// Fixed 54 dp height in pixels, e.g. 54 * density 3.0 = 162 px, regardless of the computed
		// banner size.
		final int heightInPixels = (int) (54 * deviceDensity);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightInPixels, Gravity.CENTER);
		
		this.amazonAdView.setLayoutParams(params);
		this.amazonAdView.setBackgroundColor(Color.TRANSPARENT);
		
		// Stays hidden until banner selection decides which network to show.
		this.amazonAdView.setVisibility(View.GONE);
		
		// Both callbacks update the ready flag and then rerun banner selection.
		this.amazonAdView.setListener(new DefaultAdListener() {
			@Override
			public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
				CometAdsRuntimeImplAndroid.this.hasAmazonAdReadyToShow = true;
				CometAdsRuntimeImplAndroid.this.switchVisibleBannerIfNeeded();
			}
			
			@Override
			public void onAdFailedToLoad(final Ad ad, final AdError error) {
				Gdx.app.log(this.getClass().getName(), "AMAZON onAdFailedToLoad: " + error.getMessage());
				CometAdsRuntimeImplAndroid.this.hasAmazonAdReadyToShow = false;
				CometAdsRuntimeImplAndroid.this.switchVisibleBannerIfNeeded();
			}
		});
		
		// A failure to set the app key is logged and swallowed, so banner setup continues.
		try {
			AdRegistration.setAppKey("AMAZON_APP_KEY_PLACEHOLDER");
		} catch (final Exception e) {
			CometErrorManager.logHandledException("ADS_AMAZON_SET_APP_KEY_EXCEPT", e);
		}
	}
	
	/**
	 * Visibility changes are posted to the UI thread, so this can be called from load callbacks
	 * and game code alike; any exception is logged instead of propagated.
	 */
	private void switchVisibleBannerIfNeeded() {
		this.baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					this.updateVisibility();
				} catch (final Exception e) {
					CometErrorManager.logHandledException("SWITCH_BANNERS_VISIB_EXCEPT", e);
				}
			}

			private void updateVisibility() {
				// Until both views exist, whichever one exists is shown.
				if (CometAdsRuntimeImplAndroid.this.adMobView == null || CometAdsRuntimeImplAndroid.this.amazonAdView == null) {
					if (CometAdsRuntimeImplAndroid.this.amazonAdView != null) {
						CometAdsRuntimeImplAndroid.this.amazonAdView.setVisibility(View.VISIBLE);
					}
					if (CometAdsRuntimeImplAndroid.this.adMobView != null) {
						CometAdsRuntimeImplAndroid.this.adMobView.setVisibility(View.VISIBLE);
					}
				} else {
					if (CometAdsRuntimeImplAndroid.this.hideAllBanners) {
						CometAdsRuntimeImplAndroid.this.adMobView.setVisibility(View.GONE);
						CometAdsRuntimeImplAndroid.this.amazonAdView.setVisibility(View.GONE);
					} else {
						// First normalizes to one visible banner: both visible drops AdMob, none
						// visible shows AdMob.
						if (CometAdsRuntimeImplAndroid.this.amazonAdView.getVisibility() == View.VISIBLE 
								&& CometAdsRuntimeImplAndroid.this.adMobView.getVisibility() == View.VISIBLE) {
							// same visibles! Let's remove one of them
							CometAdsRuntimeImplAndroid.this.adMobView.setVisibility(View.GONE);
						} else if (CometAdsRuntimeImplAndroid.this.amazonAdView.getVisibility() == View.GONE && CometAdsRuntimeImplAndroid.this.adMobView.getVisibility() == View.GONE) {
							// none visible. Let's set adMob as visible always
							CometAdsRuntimeImplAndroid.this.adMobView.setVisibility(View.VISIBLE);
						}
						
						boolean isOnAdMobPriorityPeriod = false;
						// With showBanner called at time T, AdMob is preferred through T+58000 ms
						// inclusive.
						if (CometAdsRuntimeImplAndroid.this.forceAdMobUntilMs >= System.currentTimeMillis()) {
							isOnAdMobPriorityPeriod = true;
						}
						
						// Amazon replaces AdMob only if it is not already showing; otherwise the
						// normalized state stays. The else branch forces AdMob visible and Amazon
						// gone.
						if (CometAdsRuntimeImplAndroid.this.hasAmazonAdReadyToShow && !isOnAdMobPriorityPeriod) {
							if (CometAdsRuntimeImplAndroid.this.amazonAdView.getVisibility() != View.VISIBLE) {
								CometAdsRuntimeImplAndroid.this.adMobView.setVisibility(View.GONE);
								CometAdsRuntimeImplAndroid.this.amazonAdView.setVisibility(View.VISIBLE);
							}
						} else {
							CometAdsRuntimeImplAndroid.this.adMobView.setVisibility(View.VISIBLE);
							CometAdsRuntimeImplAndroid.this.amazonAdView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	public void buildAdmobBanner(final int bannerWidthPixels, final int bannerHeightPixels, final float deviceDensity) {
		System.out.println("BUILD ADMOB - Current thread: " + Thread.currentThread().getId());
		
		this.adMobView = new AdView(this.baseActivity);
		
		com.google.android.gms.ads.AdSize desiredAdSize = com.google.android.gms.ads.AdSize.BANNER;
		String desiredAdUnitId = "ADMOB_BANNER_AD_UNIT_ID_PLACEHOLDER";

		// Sizes in dp pick the format: a 1600x2560 screen at density 2.0 gives 800 x
		// (int)(307/2)=153 dp, enough for LEADERBOARD (728x90), while 1080x1920 at 3.0 gives
		// 360x76 dp and keeps BANNER.
		final int bannerWidthDp = (int) (bannerWidthPixels / deviceDensity);
		final int bannerHeightDp = (int) (bannerHeightPixels / deviceDensity);

		if (bannerWidthDp >= 728 && bannerHeightDp >= 90) {
			desiredAdSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
			desiredAdUnitId = "ADMOB_LEADERBOARD_AD_UNIT_ID_PLACEHOLDER";
		}
		this.adMobView.setAdSize(desiredAdSize);
		this.adMobView.setAdUnitId(desiredAdUnitId);
		this.adMobView.refreshDrawableState();
		adMobView.setBackgroundColor(Color.TRANSPARENT);

		this.adMobView.setVisibility(View.GONE);
		
		this.adMobView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Gdx.app.log(this.getClass().getName(), "ADMOB onAdClosed: ");
			}
			
			@Override
			public void onAdFailedToLoad(final int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed load reruns selection but leaves hasAmazonAdReadyToShow unchanged.
				CometAdsRuntimeImplAndroid.this.switchVisibleBannerIfNeeded();
				Gdx.app.log(this.getClass().getName(), "ADMOB onAdFailedToLoad: " + errorCode);
			}
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				CometAdsRuntimeImplAndroid.this.switchVisibleBannerIfNeeded();
			}
			
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Gdx.app.log(this.getClass().getName(), "ADMOB onAdOpened (CLICKED?): ");
				
				// An ad open is recorded as the time of a banner click.
				CometAdsRuntimeImplAndroid.this.lastBannerClickMs = System.currentTimeMillis();
			}
		});
		
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		// Loading starts as soon as the view is built, before initializeBanners attaches it to the
		// layout.
		this.adMobView.loadAd(adRequest);
	}

	@Override
	public void showInterstitialNow() {
		this.baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The interstitial manager decides whether anything is shown at this point.
				CometAdsRuntimeImplAndroid.this.interstitialManager.onPointThatCanShowInterstitial();
			}
		});
	}

	@Override
	public void refreshBanners() {
		this.baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (CometAdsRuntimeImplAndroid.this.amazonAdView != null) {
					// Only the Amazon banner is reloaded; AdMob loads once, in buildAdmobBanner.
					CometAdsRuntimeImplAndroid.this.amazonAdView.loadAd();
				}

			}
		});
	}

	@Override
	public void showBanner() {
		this.hideAllBanners = false;
		// Each call opens a 58-second AdMob window: called at 1000000 ms, AdMob is preferred until
		// 1058000 ms, and Amazon is picked only by a selection pass run after that.
		this.forceAdMobUntilMs = System.currentTimeMillis() + (58 * 1000);
		this.switchVisibleBannerIfNeeded();
	}

	@Override
	public void hideBanner() {
		this.hideAllBanners = true;
		this.switchVisibleBannerIfNeeded();
	}

	public void onPause() {
		if (this.adMobView != null) {
			adMobView.pause();
		}
	}

	public void onResume() {
		if (adMobView != null) {
			adMobView.resume();
		}
	}

	public void onDestroy() {
		// An exception from either destroy is logged; if AdMob's destroy throws, Amazon's is
		// skipped.
		try {
			
			if (this.adMobView != null) {
				this.adMobView.destroy();
			}
			if (amazonAdView != null) {
				this.amazonAdView.destroy();
			}
		} catch (final Exception e) {
			Gdx.app.log(this.getClass().getName(), "banner onDestroy except: ", e);
		}
	}

	@Override
	public void onUpdateTick() {
		this.interstitialManager.onUpdateTick();
	}

	@Override
	public float getVisibleBannerHeightPercent() {
		// Tallest visible banner height in pixels; stays 0 when neither banner is visible.
		float bannerHeightPixelsMax = 0;
		if (CometAdsRuntimeImplAndroid.this.adMobView != null && CometAdsRuntimeImplAndroid.this.adMobView.getVisibility() == View.VISIBLE) {
			bannerHeightPixelsMax = Math.max(CometAdsRuntimeImplAndroid.this.adMobView.getHeight(), bannerHeightPixelsMax);
		}
		if (CometAdsRuntimeImplAndroid.this.amazonAdView != null && CometAdsRuntimeImplAndroid.this.amazonAdView.getVisibility() == View.VISIBLE) {
			bannerHeightPixelsMax = Math.max(CometAdsRuntimeImplAndroid.this.amazonAdView.getHeight(), bannerHeightPixelsMax);
		}
		
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		this.baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final float deviceHeightPixels = displayMetrics.heightPixels;

		// Returns a percentage of screen height plus a 0.20 margin: a 162 px banner on a 1920 px
		// screen gives 0.20 + 100*(162/1920) ≈ 8.64, and no visible banner gives 0.20.
		final float bannerWrapHeightPercent = 0.20f + (100 * (bannerHeightPixelsMax / deviceHeightPixels));
		
		return bannerWrapHeightPercent;
	}
}
