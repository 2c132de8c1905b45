// Stand-in for Amazon Mobile Ads' AdListener (the SDK is not served by any registry here).
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);
    void onAdFailedToLoad(Ad ad, AdError error);
    void onAdDismissed(Ad ad);
}
