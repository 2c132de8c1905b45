/*
 * Implements the Android purchase runtime with no store behind it. initialize keeps the flag
 * false, purchases are refused, every item reports the same fixed price, and the lifecycle hooks
 * do nothing. Because isInitialized never turns true, callers that check it never reach a
 * purchase.
 */
package com.altarex.comet.android.managers.iap;

import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.type.CometIapPurchasableItemType;

public class CometIapRuntimeAndroidImplSamsung implements CometIapRuntimeAndroid {

    private final CometAndroidActivity baseActivity;
    private boolean isInitialized = false;

    public CometIapRuntimeAndroidImplSamsung(CometAndroidActivity androidActivity) {
        baseActivity = androidActivity;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initialize() {

        //Samsung IAPs are not supported, so this runtime never becomes initialized.
        isInitialized = false;

    }

    @Override
    public boolean buyPurchasableItem(CometIapPurchasableItemType purchasableItemType) {
        // Refused outright, with nothing logged, unlike the dummy runtime.
        return false;
    }

    @Override
    public void onPointThatCanRefreshPurchases() {
        //currently no action that could affect IAPs.
    }

    @Override
    public String getPriceStringOfPurchasable(CometIapPurchasableItemType purchasableItemType) {
        // The same string is returned for every item, even though this runtime is never
        // initialized.
        return "$1.00";
    }

    @Override
    public void onAppCreated() {
    }

    @Override
    public void onAppStarted() {
    }

    @Override
    public void onAppResumed() {
    }

    @Override
    public void onAppDestroyed() {
    }

    @Override
    public boolean onAppActivityResult(int requestCode, int resultCode) {
        return false;
    }
}
