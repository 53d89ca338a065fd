package com.ixdaria.android.ads;

/**
 * Told what a shown banner does: it displayed, the user opened it (the game should pause), or
 * that use ended.
 */
public interface BannerAdDelegate {
    void bannerAdDidDisplay();

    void bannerAdWillBecomeActive();

    void bannerAdFinished();
}
