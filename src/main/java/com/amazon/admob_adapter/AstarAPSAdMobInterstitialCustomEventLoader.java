/*
 * Loads Amazon APS interstitial ads through the AdMob mediation adapter. It matches the banner
 * loader except for the ad type string: after the parent handles a loaded ad, the ad is reported
 * to the app's tracker as "interstitial".
 */
package com.amazon.admob_adapter;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.ApsAd;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class AstarAPSAdMobInterstitialCustomEventLoader extends APSAdMobInterstitialCustomEventLoader {
    /**
     * Package-private, so only classes in this package can construct it.
     */
    AstarAPSAdMobInterstitialCustomEventLoader(@NonNull MediationInterstitialAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationCallback) {
        super(adConfiguration, mediationCallback);
    }

    @Override
    public void onAdLoaded(ApsAd ad) {
        // Parent handling completes before tracking, so an exception from tracking cannot skip it.
        super.onAdLoaded(ad);

        AstarAPSUtils.trackAd(ad, "interstitial");
    }
}
