/*
 * Callback for a finished operation, told only whether it succeeded.
 */
package com.ixdaria.android.util;

public interface SuccessCompletionHandler {
    void onCompleted(boolean success);
}
