package com.ixdaria.cardgame.ui.view.debug;

/**
 * A debug row that does something when tapped.
 */
public abstract class ActionDebugItem implements DebugItem {
    public abstract void onActivate();
}
