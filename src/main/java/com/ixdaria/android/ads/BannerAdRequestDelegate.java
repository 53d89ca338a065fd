package com.ixdaria.android.ads;

/**
 * Told whether a banner request filled.
 */
public interface BannerAdRequestDelegate {
    void onBannerAdLoaded();

    void onBannerAdFailedToLoad();
}
