package com.ixdaria.android.ads;

import com.ixdaria.dependencies.DependencyInjector;

/**
 * The AdNetworkTracker under the name the AdMob providers request; one object serves both names.
 */
public class AdTracker extends AdNetworkTracker {

    public AdTracker() {
        DependencyInjector.registerObject(this, "AdTracker");
    }
}
