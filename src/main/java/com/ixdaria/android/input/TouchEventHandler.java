package com.ixdaria.android.input;

/**
 * Handles touches of the game surface, on the GL thread.
 */
public interface TouchEventHandler {

    /**
     * @return true if the event was used, so no later handler gets it
     */
    boolean onTouchEvent(TouchEvent event);
}
