// Stand-in for the Google Mobile Ads SDK (AdMob; not available here).
package com.google.android.gms.ads;

public class AdInspectorError {
    private final String message;

    public AdInspectorError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
