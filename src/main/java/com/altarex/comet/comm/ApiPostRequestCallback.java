/*
 * Receives a POST request's outcome: an OK or named-error raw response, no internet, or a thrown
 * exception.
 */
package com.altarex.comet.comm;

public interface ApiPostRequestCallback {

    void onResponseOK(GameRawResponse response);

    void onResponseNOK(String errorName, GameRawResponse response);

    void onFailedNoInternet();

    void onCommException(Throwable exception);
}
