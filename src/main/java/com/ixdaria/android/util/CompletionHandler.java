/*
 * Callback for a finished operation that reports no result or error.
 */
package com.ixdaria.android.util;

public interface CompletionHandler {
    void onCompleted();
}
