/*
 * Reports a loaded Amazon APS ad to the app's ad network tracker. It copies the ad's bid id,
 * creative id and impression URL into an extras map and passes them along with the strings
 * "amazon" and "admob" and the caller's ad type.
 */
package com.amazon.admob_adapter;

import com.amazon.aps.ads.ApsAd;
import com.ixdaria.android.ads.AdNetworkTracker;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.HashMap;
import java.util.Map;

public class AstarAPSUtils {
    static public void trackAd(ApsAd ad, String adType) {
        Map<String, Object> extras = new HashMap<>();

        // Each field is added only when non-null, so the map holds zero to three entries and never
        // a null value.
        if (ad.getBidId() != null) {
            extras.put("bidId", ad.getBidId());
        }
        if (ad.getCrid() != null) {
            extras.put("creativeId", ad.getCrid());
        }
        if (ad.getImpressionUrl() != null) {
            extras.put("impressionUrl", ad.getImpressionUrl());
        }

        // The tracker is fetched from the injector on every call rather than kept in a field.
        AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
        adNetworkTracker.adDidLoadForNetwork("amazon", "admob", adType, extras);
    }
}
