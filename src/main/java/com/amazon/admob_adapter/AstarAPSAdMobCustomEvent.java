/*
 * Overrides both load entry points of the parent custom event so banner and interstitial requests
 * go to the Astar loader classes instead of the parent's own loading. Each request gets a freshly
 * built loader, so no loader state carries over from one request to the next.
 */
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * The Amazon custom event that AdMob mediation is given: Amazon's own, with loaders that also
 * track each Amazon load.
 */
public class AstarAPSAdMobCustomEvent extends APSAdMobCustomEvent {

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration adConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // The configuration and callback pass through unchanged, and loadAd is called on the new
        // loader right away.
        new AstarAPSAdMobBannerCustomEventLoader(adConfiguration, callback).loadAd();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration adConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        new AstarAPSAdMobInterstitialCustomEventLoader(adConfiguration, callback).loadAd();
    }
}
