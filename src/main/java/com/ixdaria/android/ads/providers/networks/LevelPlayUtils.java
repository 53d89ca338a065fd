/*
 * Builds the extra-data map that the fullscreen provider passes to AdNetworkTracker for each load,
 * info change and display.
 */
package com.ixdaria.android.ads.providers.networks;

import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.HashMap;
import java.util.Map;

public class LevelPlayUtils {
    public static Map<String, Object> buildNetworkData(LevelPlayAdInfo adInfo) {
        Map<String, Object> objects = new HashMap<>();

        // A null creative id, auction id or network is left out of the map, while revenue is
        // always added, boxed as a Double.
        if (adInfo.getCreativeId() != null) {
            objects.put("creativeId", adInfo.getCreativeId());
        }

        if (adInfo.getAuctionId() != null) {
            objects.put("auctionId", adInfo.getAuctionId());
        }

        if (adInfo.getAdNetwork() != null) {
            objects.put("network", adInfo.getAdNetwork());
        }

        objects.put("revenue", adInfo.getRevenue());

        return objects;
    }
}
