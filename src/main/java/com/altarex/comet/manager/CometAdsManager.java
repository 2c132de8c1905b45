/*
 * Gates ad display on whether ads were removed by purchase, and paces interstitials and banner
 * refreshes by wall-clock time. isAdsRemoved caches the database flag but re-reads it on the first
 * call and for two minutes after cometGame.lastPressedRemoveAdsMs, which onIapPurchaseChanged
 * sets. tickUpdates does nothing until initializeAds has run with ads still on. After that, each
 * tick lets the runtime update and refreshes banners at most once every 45 seconds.
 */
package com.altarex.comet.manager;

import com.altarex.comet.CometGame;
import com.altarex.comet.manager.runtime.CometAdsRuntime;
import com.altarex.comet.util.CometConfigDebug;

public class CometAdsManager {

    private final CometGame cometGame;
    private boolean lastAdsRemovedCached = false;
    private boolean hasReadAdsRemovedFromDatabaseAtLeastOnce = false;

    private long lastRefreshBannersMs;
    private long lastShownInterstitialMs;

    private boolean isAdsInitialized = false;

    public CometAdsManager(CometGame cometGame) {
        this.cometGame = cometGame;
    }

    public boolean isAdsRemoved() {
        boolean useCache = true;
        //re-read for 2 minutes after the remove-ads purchase was pressed
        boolean ignoreCacheBecausePurchaseJustClicked = cometGame.lastPressedRemoveAdsMs + 120000L > System.currentTimeMillis();
        if (ignoreCacheBecausePurchaseJustClicked) {
            useCache = false;
        }

        if (!hasReadAdsRemovedFromDatabaseAtLeastOnce) { //always read it if its the very first client call
            useCache = false;
        }

        // The assignment inside the ternary refreshes the cache whenever the database is read.
        boolean result = useCache
                ? lastAdsRemovedCached
                : (lastAdsRemovedCached = cometGame.databaseManager.readIsAdsRemovedFromDatabase());

        hasReadAdsRemovedFromDatabaseAtLeastOnce = true;
        return result;
    }

    public void initializeAds() {
        boolean adsRemoved = isAdsRemoved();

        if (adsRemoved) {
            return;
        }

        // The flag is set before the runtime call so that tickUpdates starts driving the runtime,
        // and the banner begins hidden until showBanner is called.
        isAdsInitialized = true;
        getAdsRuntime().initializeAds();
        hideBanner();
    }

    private CometAdsRuntime getAdsRuntime() {
        return cometGame.runtimeManager.getAdsRuntime();
    }

    public boolean showInterstitialIfApplicable() {

        boolean adsRemoved = isAdsRemoved();

        if (adsRemoved) {
            return false;
        }

        // Players with fewer than 120 launches wait about 1.4 times longer, so a 60000 ms base
        // becomes about 84000 ms.
        long timeBetweenInterstitialsMs = CometConfigDebug.getTimeBetweenInterstitialsMs();
        int totalCountOfCometLaunches = cometGame.prefsManager.getTotalCountOfCometLaunches();
        if (totalCountOfCometLaunches < 120) {
            timeBetweenInterstitialsMs *= 1.4f;
        }

        // lastShownInterstitialMs starts at 0, so the first eligible call shows an interstitial;
        // after that each one waits out the full interval.
        if (lastShownInterstitialMs + timeBetweenInterstitialsMs > System.currentTimeMillis()) {
            return false;
        }

        lastShownInterstitialMs = System.currentTimeMillis();

        getAdsRuntime().showInterstitialNow();
        return true;
    }

    public void requestBannerUpdate() {

        boolean adsRemoved = isAdsRemoved();
        if (adsRemoved) {
            return;
        }

        getAdsRuntime().refreshBanners();
    }

    public void showBanner() {

        boolean adsRemoved = isAdsRemoved();
        if (adsRemoved) {
            return;
        }

        getAdsRuntime().showBanner();
    }

    public void hideBanner() {
        getAdsRuntime().hideBanner();
    }

    public void tickUpdates() {

        if (!isAdsInitialized) {
            return;
        }

        getAdsRuntime().onUpdateTick();
        refreshBannersIfNeeded();
    }

    private void refreshBannersIfNeeded() {

        // lastRefreshBannersMs starts at 0, so the first tick refreshes at once and later
        // refreshes wait 45 seconds.
        if (lastRefreshBannersMs + 45000L > System.currentTimeMillis()) {
            return;
        }

        lastRefreshBannersMs = System.currentTimeMillis();
        requestBannerUpdate();
    }

    /**
     * Stamping the time makes isAdsRemoved read the database for the next two minutes, so a
     * completed purchase is seen.
     */
    public void onIapPurchaseChanged() {
        cometGame.lastPressedRemoveAdsMs = System.currentTimeMillis();

        if (isAdsRemoved()) {
            hideBanner();
        }
    }

    public float getVisibleBannerHeightPercent() {

        if (isAdsRemoved()) {
            return 0f;
        }

        float result = getAdsRuntime().getVisibleBannerHeightPercent();

        // A runtime reading of 2 percent or less, such as 0 or 1.5, is returned as 10 percent
        // while ads are on.
        if (result <= 2)
            return 10f;

        return result;
    }
}
