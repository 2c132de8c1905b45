// Stand-in for Amazon Mobile Ads' InterstitialAd (the SDK is not served by any registry here):
// an ad loads at once; showing it opens and dismisses it.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private AdListener adListener;
    private boolean isReady;

    public InterstitialAd(Context context) {}

    public void setListener(AdListener adListener) { this.adListener = adListener; }
    public boolean isReady() { return isReady; }

    public boolean loadAd() {
        isReady = true;
        if (adListener != null) adListener.onAdLoaded(this, new AdProperties());
        return true;
    }

    public boolean showAd() {
        if (!isReady) return false;
        isReady = false;
        Log.i("AmazonAds", "interstitial shown");
        if (adListener != null) adListener.onAdDismissed(this);
        return true;
    }
}
