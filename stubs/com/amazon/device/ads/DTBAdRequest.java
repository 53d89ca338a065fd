// Stand-in for the Amazon Publisher Services SDK (not available here): there is no Amazon server,
// so every bid request fails with no fill.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTBAdRequest {
    private final DTBAdNetworkInfo adNetworkInfo;
    private final Map<String, String> customTargets = new HashMap<>();
    private List<DTBAdSize> sizes;

    public DTBAdRequest(DTBAdNetworkInfo adNetworkInfo) {
        this.adNetworkInfo = adNetworkInfo;
    }

    public void putCustomTarget(String key, String value) {
        customTargets.put(key, value);
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError("No fill: no Amazon server here")));
    }
}
