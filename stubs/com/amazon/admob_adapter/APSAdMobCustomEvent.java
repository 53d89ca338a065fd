// Stand-in for Amazon's AdMob adapter (not available here): AdMob mediation hands the custom event
// its banner and interstitial loads.
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class APSAdMobCustomEvent {
    public void loadBannerAd(MediationBannerAdConfiguration adConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // Unlike the real adapter, which asks Amazon for a bid, this stub's loader fails every
        // load at once with no fill.
        new APSAdMobBannerCustomEventLoader(adConfiguration, callback).loadAd();
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration adConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        new APSAdMobInterstitialCustomEventLoader(adConfiguration, callback).loadAd();
    }
}
