// Stand-in for the Google Mobile Ads SDK (AdMob; not available here): mediation types.
package com.google.android.gms.ads.mediation;

public class MediationInterstitialAdConfiguration {
}
