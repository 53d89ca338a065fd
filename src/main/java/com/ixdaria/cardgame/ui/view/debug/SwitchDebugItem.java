package com.ixdaria.cardgame.ui.view.debug;

/**
 * A debug row with a switch showing a setting, which the switch changes.
 */
public abstract class SwitchDebugItem implements DebugItem {
    public abstract boolean isEnabled();

    public abstract void onChanged(boolean isChecked);
}
