/*
 * Runs purchases through the Amazon PurchasingService. onAppCreated registers the listener,
 * initialize marks the runtime ready and starts a reload of owned items, and onAppResumed repeats
 * that reload. A reload clears the shared receipt list and requests purchase updates from the
 * start. The listener fills the list page by page and then calls onFinishedLoadingAllPurchases,
 * which maps receipt SKUs to item types and passes them to the game's database manager. Reloads
 * less than one second apart are dropped.
 */
package com.altarex.comet.android.managers.iap.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.badlogic.gdx.Gdx;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.android.managers.iap.CometIapRuntimeAndroid;
import com.altarex.comet.model.type.CometIapPurchasableItemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CometIapRuntimeAndroidImplAmazon implements CometIapRuntimeAndroid {

    private final CometAndroidActivity baseActivity;
    private final PurchasingListener amazonIapListener;
    private boolean isInitialized = false;

    /**
     * Public so the listener can append to it; it is cleared at the start of each reload and after
     * the result is handed over.
     */
    public final List<Receipt> currentLoadingPurchasesList = new ArrayList<>();

    @SuppressWarnings("unused")
    private String amazonUserId;
    @SuppressWarnings("unused")
    private String amazonCountryMarketplace;

    @SuppressWarnings("FieldCanBeLocal")
    private long lastRefreshPurchasesInitiatedMs;


    public CometIapRuntimeAndroidImplAmazon(CometAndroidActivity cometAndroidActivity) {
        this.baseActivity = cometAndroidActivity;
        amazonIapListener = new CometIapAndroidAmazonPurchaseListener(cometAndroidActivity, this);
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public boolean buyPurchasableItem(CometIapPurchasableItemType purchasableItemType) {
        //purchase item
        PurchasingService.purchase(purchasableItemType.name());
        // Returning true means only that the request was sent. The outcome arrives later in the
        // listener's onPurchaseResponse, and isInitialized is not checked first.
        return true;
    }

    @Override
    public String getPriceStringOfPurchasable(CometIapPurchasableItemType purchasableItemType) {
        // No price is looked up; every item gets an empty string.
        return "";
    }

    @Override
    public void onAppCreated() {
        // Every PurchasingService response in this class goes to this listener, so this needs to
        // run before initialize.
        PurchasingService.registerListener(baseActivity, amazonIapListener);
        Gdx.app.log(getClass().getName(), "onAppCreated: AMAOZON IAP IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }

    @Override
    public void onAppStarted() {
    }

    @Override
    public void onAppResumed() {
        // Nothing is requested before initialize.
        if (isInitialized) {
            // The response goes to the listener's empty onUserDataResponse; the user id and
            // marketplace are recorded from purchase updates instead.
            PurchasingService.getUserData();
            refreshPurchases();
        }
    }

    @Override
    public void onAppDestroyed() {
    }

    @Override
    public boolean onAppActivityResult(int requestCode, int resultCode) {
        return false;
    }

    @Override
    public void initialize() {
        isInitialized = true;
        // The flag is set first. refreshPurchases does not check it, but onAppResumed does.
        refreshPurchases();

        Set<String> productSkus = new HashSet<>();
        for (CometIapPurchasableItemType purchasableItem : CometIapPurchasableItemType.values()) {
            productSkus.add(purchasableItem.name());
        }
        // Requests data for every item type by name; the listener's onProductDataResponse ignores
        // the answer.
        PurchasingService.getProductData(productSkus);
    }



    public void refreshPurchases() {

        //if we tried to refresh purchases past 1 second, we can do it.
        if (lastRefreshPurchasesInitiatedMs + 1000l <= System.currentTimeMillis()) {
            lastRefreshPurchasesInitiatedMs = System.currentTimeMillis();

            // Clearing here and passing true restarts the update pages from the beginning, so the
            // list holds only this pass's receipts.
            currentLoadingPurchasesList.clear();
            PurchasingService.getPurchaseUpdates(true);
        }

    }

    public void onFinishedLoadingAllPurchases() {

        ArrayList<String> ownedSkusList = new ArrayList<>();
        for (Receipt r : currentLoadingPurchasesList) {
            Gdx.app.log(getClass().getName(),
                    "onFinishedLoadingAllPurchases: Owned IAP: " + r.getSku());

            ownedSkusList.add(r.getSku());
        }

        List<CometIapPurchasableItemType> allPurchasedItems = convertToPurchasableList(ownedSkusList);
        // Hands over exactly the set just loaded, which may be empty; the game hears of a change.
        baseActivity.cometGame.databaseManager.processOwnedItems(allPurchasedItems);

        // Cleared after the hand-over so the list stays empty between passes.
        currentLoadingPurchasesList.clear();
    }

    private List<CometIapPurchasableItemType> convertToPurchasableList(List<String> ownedSkus) {
        List<CometIapPurchasableItemType> ownedItems = new ArrayList<>();

        // Null SKUs, and SKUs that fromAmazonSku maps to null, are dropped, so the result can be
        // shorter than the input.
        for (String amazonSku : ownedSkus) {
            //noinspection ConstantConditions
            if (amazonSku == null) continue;
            CometIapPurchasableItemType ownedItem = CometIapPurchasableItemType.fromAmazonSku(amazonSku);
            if (ownedItem != null) ownedItems.add(ownedItem);
        }
        return ownedItems;
    }


    /**
     * Called by the listener on each successful update page; these fields are not read in this
     * class.
     */
    public void setUserDoingPurchase(String userId, String marketplace) {
        amazonUserId = userId;
        amazonCountryMarketplace = marketplace;
    }

    @Override
    public void onPointThatCanRefreshPurchases() {
        //no action needed
    }


}
