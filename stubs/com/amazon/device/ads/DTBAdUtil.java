// Stand-in for the Amazon Publisher Services SDK (not available here): the AdMob network extras
// name the Amazon slot to bid on.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        Bundle bundle = createAdMobInterstitialRequestBundle(slotUUID);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("slot_uuid", slotUUID);
        return bundle;
    }

    public static Bundle createAdMobInterstitialVideoRequestBundle(String slotUUID) {
        Bundle bundle = createAdMobInterstitialRequestBundle(slotUUID);
        bundle.putBoolean("video", true);
        return bundle;
    }
}
