/*
 * Builds the multiplayer game-options screen from an XML resource and turns the stored choices
 * into the map of selected options. Only the public-game and winning-score preferences show their
 * value as a summary.
 */
package com.ixdaria.spades.multiplayer;

import android.os.Bundle;

import com.ixdaria.multiplayer.ui.MultiplayerGameOptionsPreferenceFragment;
import com.ixdaria.spades.R;

import java.util.HashMap;
import java.util.Map;

public class SpadesMultiplayerGameOptionsPreferenceFragment extends MultiplayerGameOptionsPreferenceFragment {
    /**
     * Creates the preferences
     *
     * @param savedInstanceState
     * @param rootKey
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.multiplayer_game_options);

        bindPreferenceSummaryToValue(findPreference("Multiplayer:PublicGameKey"));
        bindPreferenceSummaryToValue(findPreference("Multiplayer:WinningScoreKey"));
    }

    /**
     * Gets a map containing all selected game options
     *
     * @return Map of selected game options
     */
    public Map<String, Object> getSelectedGameOptions() {
        Map<String, Object> selectedGameOptions = new HashMap<String, Object>();

        int winningScore = keyValueStore.getInt("Multiplayer:WinningScoreKey");

        selectedGameOptions.put("winningScore", winningScore);
        // Blind nil is sent as the integer 1 or 0, not as a boolean.
        selectedGameOptions.put("allowBlindNil", keyValueStore.getBoolean("Multiplayer:AllowBlindNilKey") ? 1 : 0);

        return selectedGameOptions;
    }
}
