// Stand-in for the AdMob adapter (not available here): named as the key of network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
