// Stand-in for Amazon Mobile Ads' Ad (the SDK is not served by any registry here).
package com.amazon.device.ads;

public interface Ad {
}
