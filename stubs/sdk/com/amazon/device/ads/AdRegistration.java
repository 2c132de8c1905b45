// Stand-in for Amazon Mobile Ads' AdRegistration (the SDK is not served by any registry here).
package com.amazon.device.ads;

public final class AdRegistration {
    public static void enableLogging(boolean enable) {}
    public static void enableTesting(boolean enable) {}
    public static void setAppKey(String appKey) {}
}
