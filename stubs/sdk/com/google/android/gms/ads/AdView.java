// Stand-in for Google Mobile Ads' banner AdView (the SDK is not served by any registry here):
// an ad loads at once and shows as a plain coloured view of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdMob", "banner loaded");
        setBackgroundColor(0xFF3060C0);
        if (adListener != null) adListener.onAdLoaded();
    }

    public void pause() {}
    public void resume() {}
    /** Sized as the ad, as the SDK's view is, whatever room the parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
    }

    public void destroy() {}
}
