// Stand-in for Amazon In-App Purchasing's Receipt (the SDK is not served by any registry here).
package com.amazon.device.iap.model;

public class Receipt {
    private final String sku;
    private final boolean isCanceled;

    public Receipt(String sku, boolean isCanceled) {
        this.sku = sku;
        this.isCanceled = isCanceled;
    }

    public String getSku() { return sku; }
    public boolean isCanceled() { return isCanceled; }
}
