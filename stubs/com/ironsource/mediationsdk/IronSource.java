// Stand-in for the IronSource SDK (not available here): no ad network runs, so there is nothing to
// pause or resume, and the user id, consent, metadata and bid data have nothing to apply to.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class IronSource {
    public enum AD_UNIT { BANNER, INTERSTITIAL }

    /**
     * No mediation network is linked into this build: there is no test suite to launch.
     */
    public static void launchTestSuite(Context context) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setUserId(String userId) {
    }

    public static void setNetworkData(String networkKey, JSONObject networkData) {
    }
}
