package com.ixdaria.android.ads.providers.networks;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdProviderUtils {
    /**
     * The response id and the ad source that filled the ad; either is left out when AdMob does not
     * know it, so a missing response gives an empty map.
     */
    public Map<String, Object> getNetworkInfoMap(ResponseInfo responseInfo) {
        Map<String, Object> objects = new HashMap<>();

        if (responseInfo != null) {
            if (responseInfo.getResponseId() != null) {
                objects.put("responseId", responseInfo.getResponseId());
            }

            AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if (adapterResponseInfo != null && adapterResponseInfo.getAdSourceName() != null) {
                objects.put("network", adapterResponseInfo.getAdSourceName());
            }
        }

        return objects;
    }
}
