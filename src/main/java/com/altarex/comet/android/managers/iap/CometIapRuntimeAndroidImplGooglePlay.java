/*
 * Connects to the in-app billing service of the com.android.vending package as an Android bound
 * service, and runs purchases and price lookups over its binder interface. initialize starts an
 * asynchronous bind. The runtime counts as initialized only once onServiceConnected has stored the
 * service, which also starts a background refresh of purchase states. A buy launches the store's
 * purchase screen with the item's numeric code as the activity request code, and
 * onAppActivityResult matches that code to trigger another refresh. onAppDestroyed unbinds and
 * clears both fields, after which buys and price lookups are refused.
 */
package com.altarex.comet.android.managers.iap;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.altarex.comet.android.CometAndroidActivity;
import com.altarex.comet.android.async.CheckStatesOfIAPsAsyncTaskGoogle;
import com.altarex.comet.manager.CometErrorManager;
import com.altarex.comet.model.type.AppStoreType;
import com.altarex.comet.model.type.CometIapPurchasableItemType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class CometIapRuntimeAndroidImplGooglePlay implements CometIapRuntimeAndroid {

    /**
     * Request codes that onAppActivityResult accepts as purchase results. They must equal the
     * googleNumericCode passed to startIntentSenderForResult, so an item whose code is not listed
     * here has its result reported as unhandled.
     */
    private final static int[] IAP_REQ_CODES = new int[]{
            CometIapPurchasableItemType.comet_unlock_and_remove_ads_v1.googleNumericCode,
    };

    @SuppressWarnings("CanBeFinal")
    public IInAppBillingService iapService;
    @SuppressWarnings({"CanBeFinal", "MismatchedQueryAndUpdateOfCollection"})
    public ServiceConnection iapServiceConn;

    private final CometAndroidActivity baseActivity;

    /**
     * Wall-clock time in milliseconds, stamped just before the purchase screen is launched; it
     * stays 0 until the first launch.
     */
    public long lastPurchaseStartMs = 0l;

    public CometIapRuntimeAndroidImplGooglePlay(CometAndroidActivity androidActivity) {
        this.baseActivity = androidActivity;
    }

    @Override
    public boolean isInitialized() {
        return iapService != null;
    }

    private void refreshPurchases() {

        // Does nothing until the service is bound, so refresh requests made before the connection
        // arrives are dropped rather than queued.
        if (isInitialized() == false) {
            return;
        }

        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        CheckStatesOfIAPsAsyncTaskGoogle checkIapsStateAsync = new CheckStatesOfIAPsAsyncTaskGoogle(baseActivity);
        checkIapsStateAsync.execute("");
    }

    @Override
    public void initialize() {

        //bind service
        iapServiceConn = new ServiceConnection() {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onServiceDisconnected(ComponentName name) {
                iapService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // The raw binder is wrapped before refreshing, because refreshPurchases checks
                // isInitialized and would otherwise return early.
                iapService = IInAppBillingService.Stub.asInterface(service);
                refreshPurchases();

            }
        };
        // Setting the package makes the bind intent explicit; newer Android versions reject
        // implicit intents for bindService.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        //noinspection UnnecessaryLocalVariable
        boolean wasBound = baseActivity.bindService(billingIntent, iapServiceConn, Context.BIND_AUTO_CREATE);

        // A failed bind is only logged: iapService stays null, so isInitialized stays false and
        // buys return false.
        if (wasBound == false) {
            CometErrorManager.logHandledException("IAP_FAILED_TO_BIND_GOOGLE",
                    "Store: " + baseActivity.getAppStoreType()
            );
        }


    }

    @Override
    public void onAppCreated() {
    }

    @Override
    public void onAppStarted() {
    }

    @Override
    public void onAppResumed() {
        if (isInitialized() == false) {
            return;
        }

        refreshPurchases();
    }

    @Override
    public void onAppDestroyed() {
        // A second call finds the connection null and does nothing.
        if (iapServiceConn != null) {
            try {
                // unbindService can throw when the connection is not bound, as after a failed
                // bind, so the exception is logged instead of escaping the lifecycle hook.
                baseActivity.unbindService(iapServiceConn);
            } catch (Exception e) {
                CometErrorManager.logHandledException("IAP_UNBIND_SERVICE_EXCEPT", e);
            }
            // Clearing both fields makes isInitialized false and makes buyPurchasableItemGoogle
            // refuse.
            iapServiceConn = null;
            iapService = null;
        }
    }


    @Override
    @SuppressWarnings("SameParameterValue")
    public boolean onAppActivityResult(int requestCode, int resultCode) {
        // resultCode is ignored, so a cancelled purchase refreshes just like a successful one. For
        // example, a requestCode equal to comet_unlock_and_remove_ads_v1.googleNumericCode returns
        // true and starts a refresh; any other code returns false so the caller can pass it on.
        boolean wasHandled = false;

        for (int possibleReqCode : IAP_REQ_CODES) {
            if (requestCode == possibleReqCode) {
                wasHandled = true;
                break;
            }
        }

        if (wasHandled == true) {
            refreshPurchases();
        }

        return wasHandled;

    }

    @Override
    public boolean buyPurchasableItem(CometIapPurchasableItemType purchasableItemType) {
        // Only the Google Play store type goes on to buy; any other store type is logged and
        // refused.
        if (baseActivity.getAppStoreType() == AppStoreType.ANDROID_STORE_GOOGLE_PLAY) {
            return buyPurchasableItemGoogle(purchasableItemType);
        } else {
            CometErrorManager.logHandledException("IAP_BUY_STORE_UNKNOWN",
                    "Store: " + baseActivity.getAppStoreType());
            return false;
        }

    }


    private boolean buyPurchasableItemGoogle(CometIapPurchasableItemType purchasableItem) {
        // Both fields must be set, because a disconnect clears iapService while the connection
        // object remains.
        if (iapService == null || iapServiceConn == null) {
            CometErrorManager.logHandledException("IAP_GOOGLE_BUY_ERROR_SERVICE_NULL");
            return false;
        }

        if (baseActivity.getAppStoreType() != AppStoreType.ANDROID_STORE_GOOGLE_PLAY) {
            CometErrorManager.logHandledException("IAP_GOOGLE_BUY_ERROR_NOT_GOOGLE_PLAY");
            return false;
        }

        try {
            //noinspection ConstantConditions
            Bundle buyIntentBundle = iapService.getBuyIntent(3, baseActivity.getPackageName(), purchasableItem.name(), "inapp", "comet_iap_payload");

            // A null bundle or a missing BUY_INTENT means no screen can be shown, so false is
            // returned without logging.
            if (buyIntentBundle == null) {
                return false;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                return false;
            }

            // Returning true means only that the purchase screen was launched; the outcome arrives
            // later through onAppActivityResult.
            lastPurchaseStartMs = System.currentTimeMillis();
            //noinspection ConstantConditions
            baseActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), purchasableItem.googleNumericCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            return true;

        } catch (Exception e) {
            CometErrorManager.logHandledException("IAP_BUY_PURCHASABLE_GOOGLE_EXCEPT", e);
            return false;
        }
    }

    @Override
    public String getPriceStringOfPurchasable(CometIapPurchasableItemType purchasableType) {
        // Returns null when unbound, on a non-zero RESPONSE_CODE, when no entry matches, or on any
        // exception.
        if (iapService == null) {
            return null;
        }

        try {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(purchasableType.name());
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            //noinspection ConstantConditions
            Bundle skuDetails = iapService.getSkuDetails(3, baseActivity.getPackageName(), "inapp", querySkus);

            // Zero is the success code; any other value ends the lookup with null.
            int response = skuDetails.getInt("RESPONSE_CODE");

            if (response != 0) {
                return null;
            }

            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");

            // A missing DETAILS_LIST makes this loop throw, and the catch below turns that into a
            // null result.
            for (String thisResponse : responseList) {

                JSONObject object = new JSONObject(thisResponse);
                String prodId = object.getString("productId");
                String price = object.getString("price");

                // For example, querying comet_unlock_and_remove_ads_v1 returns the price field of
                // the entry whose productId is that same name.
                if (prodId.equals(purchasableType.name())) {
                    return price;
                }
            }

        } catch (Exception e) {
            CometErrorManager.logHandledException("IAP_GET_PRICE_STRING_EXCEPT", e);
        }


        return null;
    }

    @Override
    public void onPointThatCanRefreshPurchases() {
        //no action needed
    }
}
