// Stand-in for the Google Mobile Ads SDK (AdMob; not available here).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
