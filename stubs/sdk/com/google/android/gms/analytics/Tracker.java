// Stand-in for Google Analytics' Tracker (the SDK is not served by any registry here): each hit
// is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen " + screenName + " " + hit);
    }
}
