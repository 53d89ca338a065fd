package com.ixdaria.mobilestorm.util;

/**
 * Told after each frame the renderer draws, on the GL thread.
 */
public interface FrameObserver {

    void onFrameRendered(long framesRendered);
}
