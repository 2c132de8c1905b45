/*
 * Receives a GET request's outcome: response text, no internet, or a thrown exception.
 */
package com.altarex.comet.comm;

public interface ApiGetRequestCallback {

    void onSuccess(String response);

    void onFailedNoInternet();

    void onCommException(Throwable exception);
}
