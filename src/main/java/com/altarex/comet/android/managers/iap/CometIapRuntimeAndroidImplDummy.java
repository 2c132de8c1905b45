/*
 * Stands in for a real store. initialize only sets a flag, purchases are logged and refused, every
 * item reports the same fixed price, and all lifecycle hooks do nothing. Because isInitialized
 * turns true after initialize, callers that check it still reach buyPurchasableItem and
 * getPriceStringOfPurchasable.
 */
package com.altarex.comet.android.managers.iap;

import com.badlogic.gdx.Gdx;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.model.type.CometIapPurchasableItemType;

public class CometIapRuntimeAndroidImplDummy implements CometIapRuntimeAndroid {

    private final CometAndroidActivity baseActivity;
    private boolean isInitialized = false;

    public CometIapRuntimeAndroidImplDummy(CometAndroidActivity androidActivity) {
        baseActivity = androidActivity;
    }

    @Override
    public void initialize() {
        isInitialized = true;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public boolean buyPurchasableItem(CometIapPurchasableItemType purchasableItemType) {
        Gdx.app.log(getClass().getName(), "(DUMMY) buyPurchasableItem: " + purchasableItemType);
        // Returning false tells the caller that no purchase flow was started.
        return false;
    }

    @Override
    public void onPointThatCanRefreshPurchases() {
    }

    @Override
    public String getPriceStringOfPurchasable(CometIapPurchasableItemType purchasableItemType) {
        // The same string comes back for every item, even before initialize.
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
