package com.ixdaria.android.ads.providers;

import android.app.Activity;

import com.ixdaria.android.ads.FullscreenAdConfiguration;

/**
 * One ad network's interstitials: loads one, then shows it.
 */
public interface FullscreenAdProvider {
    void requestFullscreenAd(FullscreenAdConfiguration configuration, Activity activity);

    void showFullscreenAd(Activity activity);
}
