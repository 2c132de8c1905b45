// Stand-in for Amazon In-App Purchasing's ProductDataResponse (the SDK is not served by any registry here).
package com.amazon.device.iap.model;

import java.util.Set;

public class ProductDataResponse {
    private final Set<String> unavailableSkus;

    public ProductDataResponse(Set<String> unavailableSkus) { this.unavailableSkus = unavailableSkus; }

    public Set<String> getUnavailableSkus() { return unavailableSkus; }
}
