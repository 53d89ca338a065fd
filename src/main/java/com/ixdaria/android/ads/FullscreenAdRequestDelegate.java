package com.ixdaria.android.ads;

/**
 * Told whether a fullscreen ad request filled.
 */
public interface FullscreenAdRequestDelegate {
    void onFullscreenAdLoaded();

    void onFullscreenAdFailedToLoad();
}
