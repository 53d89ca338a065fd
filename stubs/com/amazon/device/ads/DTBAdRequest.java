// Stand-in for the Amazon Publisher Services SDK (not available here): there is no Amazon server,
// so every bid request fails with no fill, whatever its targets and sizes.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    public DTBAdRequest(DTBAdNetworkInfo adNetworkInfo) {
    }

    public void putCustomTarget(String key, String value) {
    }

    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError("No fill: no Amazon server here")));
    }
}
