/*
 * Declares the ad calls a platform supplies: per-tick update, setup, interstitial display, and
 * banner refresh, show, hide and visible height.
 */
package com.altarex.comet.manager.runtime;

public interface CometAdsRuntime {

    void onUpdateTick();

    void initializeAds();

    void showInterstitialNow();

    float getVisibleBannerHeightPercent();

    void refreshBanners();

    void showBanner();

    void hideBanner();

}
