// Stand-in for the IronSource ad quality SDK (not available here): it watches no ads, so starting
// it needs nothing and succeeds.
package com.ironsource.adqualitysdk.sdk;

import android.app.Application;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, String appKey, ISAdQualityConfig config) {
        if (config.listener != null) {
            config.listener.adQualitySdkInitSuccess();
        }
    }
}
