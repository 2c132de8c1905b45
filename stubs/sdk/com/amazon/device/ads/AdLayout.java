// Stand-in for Amazon Mobile Ads' banner AdLayout (the SDK is not served by any registry here):
// an ad loads at once and shows as a plain coloured view.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdLayout extends View implements Ad {
    private final AdSize adSize;
    private AdListener adListener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(AdListener adListener) { this.adListener = adListener; }

    public boolean loadAd() {
        Log.i("AmazonAds", "banner loaded");
        setBackgroundColor(0xFFE08020);
        if (adListener != null) adListener.onAdLoaded(this, new AdProperties());
        return true;
    }

    /** Sized as the ad, as the SDK's view is, whatever room the parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
    }

    public void destroy() {}
}
