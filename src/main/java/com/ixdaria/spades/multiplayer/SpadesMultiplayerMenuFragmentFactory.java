package com.ixdaria.spades.multiplayer;

import com.ixdaria.multiplayer.ui.MultiplayerGameOptionsPreferenceFragment;
import com.ixdaria.multiplayer.ui.MultiplayerMenuFragmentFactory;

public class SpadesMultiplayerMenuFragmentFactory extends MultiplayerMenuFragmentFactory {
    /**
     * Gets the class that would create an instance of MultiplayerGameOptionsPreferenceFragment,
     * if returned back from getGameOptionsFragment()
     *
     * @return Class for MultiplayerGameOptionsPreferenceFragment
     */
    public Class<? extends MultiplayerGameOptionsPreferenceFragment> getGameOptionsClass() {
        // Returning the Spades subclass makes the shared menu show the Spades options screen with
        // its winning score and blind nil settings.
        return SpadesMultiplayerGameOptionsPreferenceFragment.class;
    }
}
