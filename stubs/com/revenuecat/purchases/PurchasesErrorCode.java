// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    UnknownError,
    PurchaseCancelledError,
    StoreProblemError,
    PurchaseNotAllowedError,
    ProductNotAvailableForPurchaseError,
    PaymentPendingError
}
