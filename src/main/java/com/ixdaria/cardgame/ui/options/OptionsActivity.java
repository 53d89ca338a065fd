package com.ixdaria.cardgame.ui.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.ixdaria.android.view.AstarPreferenceActivity;
import com.ixdaria.android.view.AstarPreferenceFragment;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.avatars.SinglePlayerAvatarSelectionUIDelegate;
import com.ixdaria.multiplayer.ui.MultiplayerMenuActivity;

/**
 * The options screen: the options xml, stored in the default SharedPreferences under the keys the
 * game reads. Subclasses show their own fragment and react to their keys in
 * onSharedPreferenceChanged.
 */
public class OptionsActivity extends AstarPreferenceActivity {

    /**
     * SharedPreferences holds its listeners weakly, so this field keeps the one registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = this::onSharedPreferenceChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        getSupportActionBar().setTitle("Options");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createMainPreferenceFragment()).commit();
        }

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        super.onDestroy();
    }

    protected PreferenceFragmentCompat createMainPreferenceFragment() {
        return new MainFragment();
    }

    /**
     * Called for each option changed while the screen is open. The options read at a game's start
     * or each time they are used need nothing here.
     */
    protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the options xml's defaults for the options not stored yet, so that a first run reads
     * them; stored values stay.
     */
    public static void registerDefaultValues(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.options, true);
    }

    /**
     * Shows the preference's value as its summary now and after each change: a list's entry for
     * the value stored (an IntListPreference stores an int, so the value is read through the
     * preference, not as a String).
     */
    protected static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(SummaryToValueListener);

        Object value = preference instanceof ListPreference ? ((ListPreference) preference).getValue() : null;
        SummaryToValueListener.onPreferenceChange(preference, value);
    }

    private static final Preference.OnPreferenceChangeListener SummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(String.valueOf(value));
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary(value == null ? null : String.valueOf(value));
            }
            return true;
        }
    };

    /**
     * The options xml, with the shared list options' values shown and the player image chooser.
     */
    public static class MainFragment extends AstarPreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.options, rootKey);

            bindPreferenceSummaryToValue(findPreference("ASDifficultyKey"));
            bindPreferenceSummaryToValue(findPreference("ASGameSpeedKey"));

            // The player image chooser, choosing the single player's avatar
            findPreference("PlayerImage").setOnPreferenceClickListener(preference -> {
                Bundle arguments = new Bundle();
                arguments.putSerializable("delegate", new SinglePlayerAvatarSelectionUIDelegate());
                MultiplayerMenuActivity.showMenuActivity(getActivity(), AvatarSelectionFragment.class, arguments, false);
                return true;
            });
        }
    }
}
