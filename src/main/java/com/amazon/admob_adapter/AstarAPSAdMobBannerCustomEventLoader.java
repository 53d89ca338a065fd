/*
 * Loads Amazon APS banner ads through the AdMob mediation adapter. It reuses the parent loader
 * unchanged except for one step: once the parent has handled a loaded ad, that ad is reported to
 * the app's tracker under the type "banner".
 */
package com.amazon.admob_adapter;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.ApsAd;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class AstarAPSAdMobBannerCustomEventLoader extends APSAdMobBannerCustomEventLoader {
    /**
     * Package-private, so only classes in this package can create the loader.
     */
    AstarAPSAdMobBannerCustomEventLoader(@NonNull MediationBannerAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationCallback) {
        super(adConfiguration, mediationCallback);
    }

    @Override
    public void onAdLoaded(ApsAd ad) {
        // The parent's load handling runs first, so it has already finished even if the tracking
        // call below throws.
        super.onAdLoaded(ad);

        AstarAPSUtils.trackAd(ad, "banner");
    }
}
