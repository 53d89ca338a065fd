package com.ixdaria.android.ads.providers;

import android.app.Activity;
import android.view.View;

import com.ixdaria.android.ads.BannerAdConfiguration;

/**
 * One ad network's banner: builds a view that loads and refreshes ads by itself.
 */
public interface BannerAdProvider {
    View buildAndStartAutorefreshingAdView(Activity activity, BannerAdConfiguration configuration);

    void pauseAdRefreshes();

    void resumeAdRefreshes();

    /** Releases a view this provider built, once it is off screen. */
    void onAdDisposed(View view);
}
