/*
 * Android side of the runtime manager that shared game code calls for store services, storage,
 * device facts and analytics. The constructor builds the in-app purchase and games-API back ends
 * once, picking each by the activity's app store type, and keeps them in final fields that the
 * getters return. Most device and store questions are answered by the activity. onAppCreated must
 * run after construction to start both back ends and create the analytics tracker. setCometGame
 * also hands the game to the activity, and openNativeStoreToRate reaches the game through the
 * activity.
 */
package com.altarex.comet.android;

import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.altarex.comet.CometGame;
import com.altarex.comet.CometRuntimeManager;
import com.altarex.comet.android.database.CometDatabaseDynamicsImplAndroid;
import com.altarex.comet.android.database.CometDatabaseStaticsImplAndroid;
import com.altarex.comet.android.gamesapi.CometGamesApiRuntimeAndroid;
import com.altarex.comet.android.gamesapi.CometGamesApiRuntimeAndroidImplDummy;
import com.altarex.comet.android.gamesapi.amazon.CometGamesApiRuntimeAndroidImplAmazon;
import com.altarex.comet.android.gamesapi.google.CometGamesApiRuntimeAndroidImplGooglePlay;
import com.altarex.comet.android.managers.CometAdsRuntimeImplAndroid;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroid;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroidImplDummy;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroidImplGooglePlay;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroidImplSamsung;
import com.altarex.comet.android.managers.iap.amazon.CometIapRuntimeAndroidImplAmazon;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.manager.runtime.CometAdsRuntime;
import com.altarex.comet.manager.runtime.CometGamesApiBaseRuntime;
import com.altarex.comet.manager.runtime.CometIapRuntime;
import com.altarex.comet.model.database.CometDatabaseDynamics;
import com.altarex.comet.model.database.CometDatabaseStatics;
import com.altarex.comet.model.type.AppStoreType;

import java.io.File;

public class CometRuntimeManagerImplAndroid implements CometRuntimeManager {

    /**
     * Set by setCometGame, which writes the same game into the activity; openNativeStoreToRate
     * reads the activity's copy, not this field.
     */
    public CometGame cometGame;

    //ANALYTICS
    private Tracker appTracker;

    private final CometAndroidActivity baseActivity;
    private final CometAdsRuntimeImplAndroid adsRuntime;
    private final CometIapRuntimeAndroid iapRuntime;
    private final CometGamesApiBaseRuntime gamesApiRuntime;

    /**
     * baseActivity is assigned first because both build methods switch on
     * baseActivity.getAppStoreType() while the constructor is still running.
     */
    public CometRuntimeManagerImplAndroid(CometAndroidActivity baseActivity){
        this.baseActivity = baseActivity;
        this.adsRuntime = new CometAdsRuntimeImplAndroid(baseActivity);
        this.iapRuntime = buildIapRuntime();
        this.gamesApiRuntime = buildGamesApiRuntime();
    }

    /**
     * Both runtimes are cast to their Android types to reach onAppCreated. The games-API field is
     * declared with the base type, so the cast relies on the built object also being a
     * CometGamesApiRuntimeAndroid. The tracker is created last, so screen views sent before this
     * point are dropped.
     */
    public void onAppCreated(){
        CometIapRuntimeAndroid iapRuntimeAndroid = (CometIapRuntimeAndroid) getIapRuntime();
        iapRuntimeAndroid.onAppCreated();

        CometGamesApiRuntimeAndroid gamesApiRuntimeAndroid = (CometGamesApiRuntimeAndroid) getGamesApiRuntime();
        gamesApiRuntimeAndroid.onAppCreated();

        // The tracker's settings come from the app_tracker XML resource.
        appTracker = GoogleAnalytics.getInstance(baseActivity).newTracker(R.xml.app_tracker);
    }

    /**
     * Stores the game both here and on the activity, so the activity's launchBrowserWithUrl calls
     * in openNativeStoreToRate work only after this has run.
     */
    @Override
    public void setCometGame(CometGame cometGame) { this.cometGame = cometGame; baseActivity.cometGame = cometGame; }




    @Override
    public void sendAnalyticsScreenView(String screenName) {
        // Covers calls made before onAppCreated has created the tracker.
        if(appTracker == null) return; //tracker not initialized yet

        // Any analytics failure is only logged, so a bad hit never reaches the caller.
        try {
            appTracker.setScreenName(screenName);
            appTracker.send(new HitBuilders.AppViewBuilder().build());
        }catch(Exception ex){ Gdx.app.log(this.getClass().getName(), "sendAnalyticsScreenView: Except: ", ex); }
    }


    /**
     * Only Google Play and Amazon get real games-API back ends; a sideloaded APK and Samsung get
     * the dummy. iOS and desktop types are logged as a handled error and also fall back to the
     * dummy. A store type matching no case leaves the result null.
     */
    private CometGamesApiBaseRuntime buildGamesApiRuntime() {
        CometGamesApiBaseRuntime gamesApiRuntim = null;

        switch (baseActivity.getAppStoreType()){
            case ANDROID_LOCALLY_INSTALLED_APK:
            case ANDROID_STORE_SAMSUNG:
                gamesApiRuntim = new CometGamesApiRuntimeAndroidImplDummy(baseActivity);
                break;
            case ANDROID_STORE_GOOGLE_PLAY:
                gamesApiRuntim = new CometGamesApiRuntimeAndroidImplGooglePlay(baseActivity);
                break;
            case ANDROID_STORE_AMAZON:
                gamesApiRuntim = new CometGamesApiRuntimeAndroidImplAmazon(baseActivity);
                break;
            case IOS_APPLE:
            case IOS_LOCALLY_INSTALLED:
            case DESKTOP_LOCALLY_INSTALLED:
                CometErrorManager.logHandledException("IAP_RUNTIME_OTHER_PLATFORM_ON_ANDROID", "Store: " + baseActivity.getAppStoreType());
                gamesApiRuntim = new CometGamesApiRuntimeAndroidImplDummy(baseActivity); //try to get dummy running
                break;
        }
        return gamesApiRuntim;
    }

    /**
     * Unlike the games API, Samsung has its own purchase back end here; only a sideloaded APK and
     * the logged non-Android types get the dummy. The store type is logged first, so the chosen
     * mode shows up even if construction fails.
     */
    private CometIapRuntimeAndroid buildIapRuntime() {
        CometIapRuntimeAndroid iapRuntim = null;
        Log.d(this.getClass().getName(), "IAP MODE: " + baseActivity.getAppStoreType());

        switch (baseActivity.getAppStoreType()){
            case ANDROID_LOCALLY_INSTALLED_APK:
                iapRuntim = new CometIapRuntimeAndroidImplDummy(baseActivity);
                break;
            case ANDROID_STORE_GOOGLE_PLAY:
                iapRuntim = new CometIapRuntimeAndroidImplGooglePlay(baseActivity);
                break;
            case ANDROID_STORE_SAMSUNG:
                iapRuntim = new CometIapRuntimeAndroidImplSamsung(baseActivity);
                break;
            case ANDROID_STORE_AMAZON:
                iapRuntim = new CometIapRuntimeAndroidImplAmazon(baseActivity);
                break;
            case IOS_APPLE:
            case IOS_LOCALLY_INSTALLED:
            case DESKTOP_LOCALLY_INSTALLED:
                CometErrorManager.logHandledException("IAP_RUNTIME_OTHER_PLATFORM_ON_ANDROID", "Store: " + baseActivity.getAppStoreType());
                iapRuntim = new CometIapRuntimeAndroidImplDummy(baseActivity); //try to get dummy running
                break;
        }
        return iapRuntim;
    }

    /**
     * Each call returns a new database object bound to the activity; nothing is cached.
     */
    @Override public CometDatabaseStatics buildDatabaseStatics() { return new CometDatabaseStaticsImplAndroid(baseActivity); }
    @Override public CometDatabaseDynamics buildDatabaseDyn() { return new CometDatabaseDynamicsImplAndroid(baseActivity); }
    @Override public boolean hasInternetConnection() { return baseActivity.hasInternetConnection(); }
    @Override public int getAppVersion() { return baseActivity.getAppVersion(); }
    @Override public AppStoreType getAppStoreType() { return baseActivity.getAppStoreType(); }

    @Override
    public File getDatabaseFile(String fileName) {
        // The file sits under libGDX's local storage path.
        return new File(Gdx.files.getLocalStoragePath(), fileName);
    }

    /**
     * Deletion goes by file name only, through the application's private file store; the full path
     * from getDatabaseFile is used only for the diagnostic flags logged on failure. Exceptions go
     * to the error manager instead of the caller.
     */
    @Override
    public void deleteDatabase(String dbName) {
        try {
            File file = getDatabaseFile(dbName);
            boolean deleteResult = baseActivity.getApplication().deleteFile(file.getName());

            if(deleteResult) {
                Gdx.app.log(this.getClass().getName(), "deleteDatabase: file.Delete OK " + file.getName());
            }else {
                Gdx.app.log(this.getClass().getName(), "deleteDatabase: file.Delete FAILED!!! " + "IsFile[" + file.isFile() +
                        "]     Exists[" + file.exists() + "] CanWrite[" + file.canWrite() + "] CanRead[" + file.canRead() +
                        "]   " + file.getName() );
            }

        }catch(Exception ex){
             CometErrorManager.logHandledException("ERROR_DELETING_DB", "Db: " + dbName, ex);
        }
    }

    @Override public CometAdsRuntime getAdsRuntime() { return this.adsRuntime; }
    @Override public CometIapRuntime getIapRuntime() { return this.iapRuntime; }
    @Override public CometGamesApiBaseRuntime getGamesApiRuntime() { return this.gamesApiRuntime; }


    @Override public String getPackageName() { return baseActivity.getPackageName(); }

    @Override
    public void openNativeStoreToRate() {
        final AppStoreType appType = getAppStoreType();
        switch (appType) {
            case ANDROID_LOCALLY_INSTALLED_APK:
            case ANDROID_STORE_GOOGLE_PLAY:
            case ANDROID_STORE_SAMSUNG:
                String desiredUrl = getMarketBaseUrl() + getPackageName();
                baseActivity.cometGame.launchBrowserWithUrl(desiredUrl);
                break;

            case ANDROID_STORE_AMAZON:
                try{
                    desiredUrl = "amzn://apps/android?p=" + getPackageName();
                    baseActivity.cometGame.launchBrowserWithUrl(desiredUrl);

                }catch(Exception ex){
                    Gdx.app.log(this.getClass().getName(), "openNativeStoreToRate: Failed to rate on new URL, will fallback to old URL. ", ex);

                    String oldMarketUrl = getMarketBaseUrl();
                    desiredUrl = oldMarketUrl + getPackageName();
                    baseActivity.cometGame.launchBrowserWithUrl(desiredUrl);
                }
                break;

            case IOS_APPLE:
            case IOS_LOCALLY_INSTALLED:
            case DESKTOP_LOCALLY_INSTALLED:
                Gdx.app.log(this.getClass().getName(), "openNativeStoreToRate: non-Android? Store: " + appType);
                break;
        }
    }

    /**
     * The base URL is chosen separately for each store type. The two iOS types match no case and
     * get null, but openNativeStoreToRate never asks for a URL for them. The desktop entry is
     * never reached from openNativeStoreToRate, which only logs for desktop.
     */
    private String getMarketBaseUrl() {
        String marketUrl = null;
        final AppStoreType appType = getAppStoreType();
        switch(appType){
            case ANDROID_LOCALLY_INSTALLED_APK: marketUrl = "market://details?id="; break;
            case ANDROID_STORE_GOOGLE_PLAY: marketUrl = "market://details?id="; break;
            case ANDROID_STORE_AMAZON: marketUrl = "http://www.amazon.com/gp/mas/dl/android?p="; break;
            case ANDROID_STORE_SAMSUNG: marketUrl = "samsungapps://ProductDetail/"; break;
            case DESKTOP_LOCALLY_INSTALLED:  marketUrl = "http://play.google.com/store/apps/details?id="; break;
        }
        return marketUrl;
    }

    /**
     * Reports the Android API level, not a marketing version string.
     */
    @Override public int getOSVersion() { return Build.VERSION.SDK_INT; }
    /**
     * Upper-cased, so callers comparing model names must use upper case.
     */
    @Override public String getDeviceModelName() { return Build.MODEL.toUpperCase(); }
    /**
     * Always 1.0; no density scaling is applied on Android.
     */
    @Override public float getRetinaMultiplier() { return 1.0F; }
    @Override public void postRunnableOnMainThread(Runnable runnable) { baseActivity.postRunnable(runnable); }
    /**
     * The mask keeps only the size class of the screen layout. LARGE (3) and XLARGE (4) count as
     * tablet, so a NORMAL (2) phone gives false. If the configuration lookup throws, the error is
     * logged and false is returned.
     */
    @Override public boolean isTabletScreenSize() {

        boolean tabletSize = false;
        try {
            tabletSize = (baseActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        }catch(Exception ex){
            Log.d(this.getClass().getName(), "isTabletScreenSize - Failed to get screen size", ex);
            CometErrorManager.logHandledException("IS_TABLET_EXCEPT", ex);
        }

        return tabletSize;
    }

    //**********************************************************************************************
    // SERVERS
    //**********************************************************************************************

    public static final String ANDROID_SERVER_API_URL = "http://gamesapi.example/gamesapi/GamesAPI";
    /**
     * One fixed endpoint is returned whatever the store type.
     */
    @Override public String getServerApiUrl() { return ANDROID_SERVER_API_URL; }

}
