// Stand-in for Amazon's AdMob adapter (not available here): there is no Amazon server, so a load
// fails with no fill and no Amazon ad is ever loaded.
package com.amazon.admob_adapter;

import com.amazon.aps.ads.ApsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class APSAdMobBannerCustomEventLoader {
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationCallback;

    public APSAdMobBannerCustomEventLoader(MediationBannerAdConfiguration adConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationCallback) {
        this.mediationCallback = mediationCallback;
    }

    public void loadAd() {
        mediationCallback.onFailure(new AdError(3, "No fill: no Amazon server here", "com.amazon.device.ads"));
    }

    public void onAdLoaded(ApsAd ad) {
    }
}
