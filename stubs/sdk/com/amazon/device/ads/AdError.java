// Stand-in for Amazon Mobile Ads' AdError (the SDK is not served by any registry here).
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
