// Stand-in for the IronSource ad quality SDK (not available here).
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError {
    AD_QUALITY_SDK_WAS_SHUTDOWN
}
