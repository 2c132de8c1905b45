// Stand-in for Google Play services' GoogleApiClient (the SDK is not served by any registry here):
// connect signs in the device's local player, on the main thread as the real client answers.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks callbacks;

        /**
         * The failure listener is ignored, so unlike Play services, which reports a failed connect
         * to it, this stub never calls onConnectionFailed: connect always succeeds.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
        }

        public Builder addApi(Object api, Object options) { return this; }
        public Builder addScope(Object scope) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(callbacks); }
    }

    private final ConnectionCallbacks callbacks;
    private boolean isConnected;

    private GoogleApiClient(ConnectionCallbacks callbacks) { this.callbacks = callbacks; }

    public boolean isConnected() { return isConnected; }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) return;
                isConnected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() { isConnected = false; }
}
