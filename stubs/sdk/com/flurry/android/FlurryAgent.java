// Stand-in for the Flurry analytics agent (not served by any registry here): sessions are
// written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static void init(Context context, String apiKey) {
        Log.i("Flurry", "init");
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i("Flurry", "session start");
    }

    public static void onEndSession(Context context) {
        Log.i("Flurry", "session end");
    }
}
