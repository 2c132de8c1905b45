/*
 * Receives the purchasing callbacks for the Amazon runtime and feeds the results back into it. A
 * successful purchase asks the runtime to reload owned items. Purchase updates arrive in pages:
 * each page's uncancelled receipts are appended to the runtime's shared list, and the last page
 * hands the whole list to onFinishedLoadingAllPurchases. Product data and user data responses are
 * ignored.
 */
package com.altarex.comet.android.managers.iap.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.manager.CometErrorManager;

public class CometIapAndroidAmazonPurchaseListener implements PurchasingListener {

    private final CometAndroidActivity baseActivity;
    private final CometIapRuntimeAndroidImplAmazon amazonIap;

    public CometIapAndroidAmazonPurchaseListener(CometAndroidActivity cometAndroidActivity, CometIapRuntimeAndroidImplAmazon cometIapRuntimeAndroidImplAmazon) {
        this.baseActivity = cometAndroidActivity;
        this.amazonIap = cometIapRuntimeAndroidImplAmazon;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse resp) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse resp) {
        // Only SUCCESSFUL triggers a reload. ALREADY_PURCHASED is logged as a failure like the
        // others, and any status not listed here falls through silently.
        switch (resp.getRequestStatus()) {
            case SUCCESSFUL:
                // The reload is still subject to the runtime's one-second throttle, so a success
                // soon after another refresh sends no new request.
                amazonIap.refreshPurchases();
                break;

            case FAILED:
            case INVALID_SKU:
            case ALREADY_PURCHASED:
            case NOT_SUPPORTED:
                CometErrorManager.logHandledException("IAP_AMAZON_BUY_FAIL",
                        "ReqStatus: " + resp.getRequestStatus().name());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse resp) {

        switch (resp.getRequestStatus()) {
            case SUCCESSFUL:
                // User id and marketplace are stored on every successful page, so the last page's
                // values are the ones kept.
                amazonIap.setUserDoingPurchase(resp.getUserData().getUserId(), resp.getUserData().getMarketplace());

                for (Receipt purchasedReceipt : resp.getReceipts()) {
                    // Cancelled receipts are skipped so they do not count as owned.
                    if (purchasedReceipt.isCanceled() == false) {
                        amazonIap.currentLoadingPurchasesList.add(purchasedReceipt);
                    }
                }//end for purchased receipts

                //we keep iterating this list until theres nothing left
                if (resp.hasMore()) {
                    // Passing false continues from where the previous page ended instead of
                    // starting over, and pages keep being requested until hasMore is false.
                    PurchasingService.getPurchaseUpdates(false);
                } else {
                    amazonIap.onFinishedLoadingAllPurchases();
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                CometErrorManager.logHandledException("IAP_AMAZON_FAILED_GETTING_PURCHASES",
                        "Status: " + resp.getRequestStatus().name());
                // Receipts from earlier pages are dropped, so the runtime finishes with an empty
                // list and reports no owned items.
                amazonIap.currentLoadingPurchasesList.clear();
                amazonIap.onFinishedLoadingAllPurchases();
                break;
        }

    }

    @Override
    public void onUserDataResponse(UserDataResponse resp) {
    }
}
