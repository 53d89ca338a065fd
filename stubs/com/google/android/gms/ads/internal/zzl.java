// Stand-in for the Google Mobile Ads SDK (AdMob; not available here): an internal type, named only.
package com.google.android.gms.ads.internal;

public class zzl {
}
