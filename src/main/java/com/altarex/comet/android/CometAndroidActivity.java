/*
 * Android entry point: it builds CometGame around an Android runtime manager and embeds the libGDX
 * view full screen in a FrameLayout. It forwards activity lifecycle events and activity results to
 * the ads, in-app purchase and games-service runtimes, reached by casting what the game's runtime
 * manager returns. It opens and closes an analytics session with each start and stop. Its helpers
 * report connectivity, the app's version code and which store installed the app.
 */
package com.altarex.comet.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.altarex.comet.CometGame;
import com.altarex.comet.android.gamesapi.CometGamesApiRuntimeAndroid;
import com.altarex.comet.android.managers.CometAdsRuntimeImplAndroid;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroid;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.type.AppStoreType;
import com.altarex.comet.util.CometConfigDebug;

public class CometAndroidActivity extends AndroidApplication {

    public CometGame cometGame;
    public FrameLayout rootLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The game must exist before initializeViewAndBanners, which passes it to
        // initializeForView.
        cometGame = new CometGame(new CometRuntimeManagerImplAndroid(this));
        initializeViewAndBanners();

        ((CometRuntimeManagerImplAndroid) cometGame.runtimeManager).onAppCreated();

        // Initializes analytics with the app key; sessions are opened and closed in onStart and
        // onStop.
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }


    private void initializeViewAndBanners() {
        // The title feature has to be requested before any content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets full screen and clears the force-not-fullscreen flag, which would otherwise
        // override it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // With the accelerometer and compass off, the backend registers no listeners for those
        // sensors.
        cfg.useAccelerometer = false;
        cfg.useCompass = false;

        // Starts the libGDX backend with cometGame as its listener, so create runs later once the
        // surface is ready.
        final View libgdxView = initializeForView(cometGame, cfg);

        final FrameLayout.LayoutParams gameParentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The game view fills this FrameLayout, so views added later to rootLayout are drawn on
        // top of it.
        rootLayout = new FrameLayout(this);
        rootLayout.addView(libgdxView);

        setContentView(rootLayout, gameParentLayoutParams);

    }

    /**
     * True only when an active network is connected or connecting. Any exception is logged and
     * treated as offline.
     */
    public boolean hasInternetConnection() {
        boolean isOnline = false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isOnline = networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch(Exception e) {
            CometErrorManager.logHandledException("HAS_INTERNET_EXCEPTION", e);
        }
        return isOnline;
    }

    /**
     * Returns the package versionCode, or 0 when the lookup fails.
     */
    public int getAppVersion() {
        int appVersion = 0;
        try {
            final PackageManager manager = this.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion =  info.versionCode;
        } catch(Exception e) { CometErrorManager.logHandledException("GET_APP_VERSION", e); }

        return appVersion;
    }

    /**
     * A debug override wins if set. Otherwise the installer name decides: a null name gives
     * Samsung when forced and a locally installed APK when not, and a name starting "com.amazon"
     * gives Amazon. Unmatched names fall back the same way as null.
     */
    public AppStoreType getAppStoreType() {
        AppStoreType appStoreType = CometConfigDebug.get_FORCE_APP_STORE();
        if(appStoreType == null) {
            final PackageManager packageManager = getPackageManager();
            final String installerName = packageManager.getInstallerPackageName(this.getPackageName());

            if (installerName == null) {
                if(CometConfigDebug.is_FORCE_SAMSUNG_STORE()) {
                    appStoreType = AppStoreType.ANDROID_STORE_SAMSUNG;
                } else {
                    appStoreType = AppStoreType.ANDROID_LOCALLY_INSTALLED_APK;
                }
            } else if (installerName.startsWith("com.android")) {
                appStoreType = AppStoreType.ANDROID_STORE_GOOGLE_PLAY;
            } else if (installerName.startsWith("com.amazon")) {
                appStoreType = AppStoreType.ANDROID_STORE_AMAZON;
            } else if (CometConfigDebug.is_FORCE_SAMSUNG_STORE()) {
                appStoreType = AppStoreType.ANDROID_STORE_SAMSUNG;
            } else {
                appStoreType = AppStoreType.ANDROID_LOCALLY_INSTALLED_APK;
            }
        }
        return appStoreType;
    }

    @Override
    protected void onPause() {
        // Ads are paused before the backend pauses.
        CometAdsRuntimeImplAndroid adsRuntime = (CometAdsRuntimeImplAndroid) cometGame.runtimeManager.getAdsRuntime();
        if(adsRuntime != null) {
            adsRuntime.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The backend resumes first, then ads and billing are told.
        super.onResume();

        if(cometGame != null) {
            CometAdsRuntimeImplAndroid adsRuntime = (CometAdsRuntimeImplAndroid) cometGame.runtimeManager.getAdsRuntime();
            adsRuntime.onResume();


            CometIapRuntimeAndroid iapRuntimeAndroid = (CometIapRuntimeAndroid) cometGame.runtimeManager.getIapRuntime();
            iapRuntimeAndroid.onAppResumed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check skips releasing the runtimes when no game was built. They are released
        // before super.onDestroy.
        if(cometGame != null) {

            // release ads resources
            CometAdsRuntimeImplAndroid adsRuntime = (CometAdsRuntimeImplAndroid) cometGame.runtimeManager.getAdsRuntime();
            adsRuntime.onDestroy();

            CometIapRuntimeAndroid iapRuntimeAndroid = (CometIapRuntimeAndroid) cometGame.runtimeManager.getIapRuntime();
            iapRuntimeAndroid.onAppDestroyed();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        if(cometGame != null) {
            CometIapRuntimeAndroid iapRuntimeAndroid = (CometIapRuntimeAndroid) cometGame.runtimeManager.getIapRuntime();
            // Billing is notified on every start, not only the first.
            iapRuntimeAndroid.onAppStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);

        if(cometGame != null) {
            CometGamesApiRuntimeAndroid gamesApiAndroid = (CometGamesApiRuntimeAndroid) cometGame.runtimeManager.getGamesApiRuntime();
            gamesApiAndroid.onStop();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to both runtimes: billing gets the codes only, and the games runtime
        // also gets the intent.
        super.onActivityResult(requestCode, resultCode, data);

        if(cometGame != null) {
            CometIapRuntimeAndroid iapRuntimeAndroid = (CometIapRuntimeAndroid) cometGame.runtimeManager.getIapRuntime();
            iapRuntimeAndroid.onAppActivityResult(requestCode, resultCode);

            CometGamesApiRuntimeAndroid gamesApiAndroid = (CometGamesApiRuntimeAndroid) cometGame.runtimeManager.getGamesApiRuntime();
            gamesApiAndroid.onActivityResult(requestCode, resultCode, data);
        }
    }

}
