// Stand-in for Amazon In-App Purchasing's PurchasingService (the SDK is not served by any registry
// here). It answers unpaid: a purchase fails and the purchase history holds no receipt. Answers
// reach the registered listener on the main thread, as the real service's do.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Set;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;

    /**
     * Every answer carries this one fixed user and marketplace, where the real service reports the
     * signed-in account.
     */
    private static final UserData LOCAL_USER = new UserData("local-user", "US");
    private static PurchasingListener listener;

    /**
     * The context is ignored, and a later call replaces the earlier listener.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void purchase(final String sku) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, LOCAL_USER, null));
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        LOCAL_USER, new ArrayList<Receipt>(), false));
            }
        });
    }

    public static void getUserData() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(LOCAL_USER));
            }
        });
    }

    public static void getProductData(final Set<String> skus) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(skus));
            }
        });
    }

    private static void post(Runnable answer) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
