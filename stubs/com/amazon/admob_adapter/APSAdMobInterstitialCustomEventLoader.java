// Stand-in for Amazon's AdMob adapter (not available here): there is no Amazon server, so a load
// fails with no fill and no Amazon ad is ever loaded.
package com.amazon.admob_adapter;

import com.amazon.aps.ads.ApsAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class APSAdMobInterstitialCustomEventLoader {
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationCallback;

    public APSAdMobInterstitialCustomEventLoader(MediationInterstitialAdConfiguration adConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationCallback) {
        this.mediationCallback = mediationCallback;
    }

    public void loadAd() {
        mediationCallback.onFailure(new AdError(3, "No fill: no Amazon server here", "com.amazon.device.ads"));
    }

    public void onAdLoaded(ApsAd ad) {
    }
}
