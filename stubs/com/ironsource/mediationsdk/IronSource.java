// Stand-in for the IronSource SDK (not available here): no ad network runs, so the lifecycle calls
// have nothing to pause or resume.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
