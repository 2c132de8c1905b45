// Stand-in for Amazon In-App Purchasing's UserDataResponse (the SDK is not served by any registry here).
package com.amazon.device.iap.model;

public class UserDataResponse {
    private final UserData userData;

    public UserDataResponse(UserData userData) { this.userData = userData; }

    public UserData getUserData() { return userData; }
}
