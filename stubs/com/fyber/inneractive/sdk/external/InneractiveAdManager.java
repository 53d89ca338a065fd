// Stand-in for the Digital Turbine (Fyber) SDK (not available here): no ads are served, so there is
// nothing to start and the mute and privacy settings have nothing to apply to.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    public static void initialize(Context context, String appId) {
    }

    public static void setMuteVideo(boolean muted) {
    }

    public static void setUSPrivacyString(String privacyString) {
    }

    public static void setGdprConsent(boolean consent) {
    }
}
