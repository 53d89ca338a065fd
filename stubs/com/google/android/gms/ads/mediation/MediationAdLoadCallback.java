// Stand-in for the Google Mobile Ads SDK (AdMob; not available here): mediation types.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<Ad, Callback> {
    void onFailure(AdError adError);
}
