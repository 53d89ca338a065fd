package com.ixdaria.android.ads;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * Records which ad network filled or displayed an ad, and through which mediator, as cached
 * analytics events ("Ads/NetworkDidLoad", "Ads/NetworkDidDisplay") carrying the network's data.
 */
public class AdNetworkTracker {
    private Analytics analytics;

    public AdNetworkTracker() {
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.registerObject(this, "AdNetworkTracker");
    }

    public void adDidLoadForMediator(String network, String mediator, String adType, Map<String, Object> networkData) {
        cacheEvent("Ads/NetworkDidLoad", mediator, network, adType, networkData);
    }

    /** A load reported by the network's own adapter inside the mediator. */
    public void adDidLoadForNetwork(String network, String mediator, String adType, Map<String, Object> networkData) {
        adDidLoadForMediator(network, mediator, adType, networkData);
    }

    public void adDidDisplay(String mediator, String network, String adType, Map<String, Object> networkData) {
        cacheEvent("Ads/NetworkDidDisplay", mediator, network, adType, networkData);
    }

    private void cacheEvent(String name, String mediator, String network, String adType, Map<String, Object> networkData) {
        Map<String, Object> properties = new HashMap<>(networkData);
        properties.put("Mediator", mediator);
        properties.put("Network", network);
        properties.put("AdType", adType);
        analytics.cacheEvent(name, properties);
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }
}
