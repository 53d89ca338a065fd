package com.ixdaria.multiplayer.ui;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.view.AstarPreferenceFragment;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.Map;

/**
 * The options of a new table, as a game's preference screen; the choices are stored in the
 * key-value store (the preferences' own store), where getSelectedGameOptions reads them.
 */
public abstract class MultiplayerGameOptionsPreferenceFragment extends AstarPreferenceFragment {

    protected AppKeyValueStore keyValueStore;

    public MultiplayerGameOptionsPreferenceFragment() {
        DependencyInjector.requestInjection(this, "KeyValueStore", "keyValueStore");
    }

    /**
     * The options to create a table with, as the server names them.
     */
    public abstract Map<String, Object> getSelectedGameOptions();

    public boolean isPublicGameSelected() {
        return keyValueStore.getBoolean("Multiplayer:PublicGameKey");
    }

    /**
     * A list shows its chosen entry as its summary.
     */
    protected void bindPreferenceSummaryToValue(Preference preference) {
        if (preference instanceof ListPreference) {
            preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        }
    }

    public void setKeyValueStore(AppKeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }
}
