package com.ixdaria.android.ads.providers.networks;

import com.applovin.mediation.MaxAd;

import java.util.HashMap;
import java.util.Map;

public class MaxUtils {
    /**
     * Null creative and network names are left out; revenue is always added, so the map is never
     * empty.
     */
    public static Map<String, Object> buildNetworkData(MaxAd ad) {
        Map<String, Object> objects = new HashMap<>();

        if (ad.getCreativeId() != null) {
            objects.put("creativeId", ad.getCreativeId());
        }

        if (ad.getNetworkName() != null) {
            objects.put("network", ad.getNetworkName());
        }

        objects.put("revenue", ad.getRevenue());

        return objects;
    }
}
