// Stand-in for Amazon Mobile Ads' AdProperties (the SDK is not served by any registry here).
package com.amazon.device.ads;

public class AdProperties {
}
