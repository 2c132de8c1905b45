package com.altarex.comet.manager.runtime;

import com.altarex.comet.model.type.CometIapPurchasableItemType;

/**
 * Callers check isInitialized and call initialize when it is false, before using
 * buyPurchasableItem.
 */
public interface CometIapRuntime {

    //use to check if we are able to purchase immediately or must initialize the service first
    boolean isInitialized();

    //if it's not initialized yet, do what is needed to ensure the purchase process follows
    void initialize();

    void onPointThatCanRefreshPurchases();

    //Information that may be showed to the user
    String getPriceStringOfPurchasable(CometIapPurchasableItemType cometIAPPurchasableItemType);

    boolean buyPurchasableItem(CometIapPurchasableItemType cometIAPPurchasableItemType);

}
