// Stand-in for Amazon In-App Purchasing's PurchasingListener (the SDK is not served by any registry here).
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse resp);
    void onPurchaseResponse(PurchaseResponse resp);
    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse resp);
    void onUserDataResponse(UserDataResponse resp);
}
