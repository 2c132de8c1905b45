// Stand-in for Amazon Mobile Ads' DefaultAdListener (the SDK is not served by any registry here).
package com.amazon.device.ads;

public class DefaultAdListener implements AdListener {
    @Override public void onAdLoaded(Ad ad, AdProperties adProperties) {}
    @Override public void onAdFailedToLoad(Ad ad, AdError error) {}
    @Override public void onAdDismissed(Ad ad) {}
}
