// Stand-in for Amazon In-App Purchasing's PurchaseUpdatesResponse (the SDK is not served by any registry here).
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Unlike Amazon's PurchaseUpdatesResponse, whose constructor takes a builder, this stub is built
 * from its four values directly.
 */
public class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, UserData userData, List<Receipt> receipts, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() { return requestStatus; }
    public UserData getUserData() { return userData; }
    public List<Receipt> getReceipts() { return receipts; }
    public boolean hasMore() { return hasMore; }
}
