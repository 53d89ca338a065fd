// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

public class PurchasesError {
    private final PurchasesErrorCode code;
    private final String underlyingErrorMessage;

    /**
     * This stub lacks the SDK's getMessage, which describes the error code.
     */
    public PurchasesError(PurchasesErrorCode code, String underlyingErrorMessage) {
        this.code = code;
        this.underlyingErrorMessage = underlyingErrorMessage;
    }

    public PurchasesErrorCode getCode() {
        return code;
    }

    public String getUnderlyingErrorMessage() {
        return underlyingErrorMessage;
    }
}
