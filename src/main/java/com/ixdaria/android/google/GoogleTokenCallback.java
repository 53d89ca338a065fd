/*
 * Receives the outcome of a token request: an ID token, or failure.
 */
package com.ixdaria.android.google;

/**
 * Answer to GoogleApiClientManager.requestToken.
 */
public interface GoogleTokenCallback {
    void onSuccess(String idToken);

    void onFailure();
}
