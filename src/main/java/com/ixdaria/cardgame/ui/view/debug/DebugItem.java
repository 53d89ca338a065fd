package com.ixdaria.cardgame.ui.view.debug;

/**
 * A row of the debug screen.
 */
public interface DebugItem {
    String getTitle();
}
