// Stand-in for Play Games' Games entry points (the SDK is not served by any registry here): the
// signed-in player is the device's local player; achievements are written to the log.
package com.google.android.gms.games;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Object API = "games";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final class GamesOptions {
        public static GamesOptions builder() { return new GamesOptions(); }
        public GamesOptions build() { return this; }
    }

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player("local-" + Build.SERIAL, "Player") : null;
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String achievementId) {
            Log.i("Games", "unlock " + achievementId);
        }

        public static void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
            Log.i("Games", "setSteps " + achievementId + " " + numSteps);
        }
    }

    public static void signOut(GoogleApiClient client) {
        Log.i("Games", "signOut");
    }
}
