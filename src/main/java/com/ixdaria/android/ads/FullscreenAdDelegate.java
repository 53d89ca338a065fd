package com.ixdaria.android.ads;

/**
 * Told when a fullscreen ad covers the game and when it is gone again.
 */
public interface FullscreenAdDelegate {
    void fullscreenAdWillShow();

    void fullscreenAdWasDismissed();
}
