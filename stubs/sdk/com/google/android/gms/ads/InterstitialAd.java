// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served by any registry here):
// an ad loads at once; showing it opens and closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener;
    private boolean isLoaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public boolean isLoaded() { return isLoaded; }

    public void loadAd(AdRequest adRequest) {
        isLoaded = true;
        if (adListener != null) adListener.onAdLoaded();
    }

    public void show() {
        if (!isLoaded) return;
        isLoaded = false;
        Log.i("AdMob", "interstitial shown");
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
