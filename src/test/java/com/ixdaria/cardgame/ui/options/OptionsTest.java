package com.ixdaria.cardgame.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import org.robolectric.RuntimeEnvironment;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppKeyValueStore store = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");

    @Test
    public void defaultsAreWrittenOnAFirstRunAndStoredValuesStay() {
        preferences.edit().putInt("ASWinningScoreKey", 250).commit();

        OptionsActivity.registerDefaultValues(context);

        assertEquals(250, store.getInt("ASWinningScoreKey"));
        assertEquals(2, store.getInt("ASDifficultyKey"));
        assertEquals(100, store.getInt("ASGameSpeedKey"));
        assertEquals(0, store.getInt("ASTapToPlayOptionKey"));
        assertEquals(2, store.getInt("ASPartnerTrumpCallStrategy2"));
        assertTrue(store.getBoolean("ASAllowBlindNil"));
        assertTrue(store.getBoolean("ASHeartBreakKey"));
        assertTrue(store.getBoolean("ASSoundEffectsOnKey"));
        assertFalse(preferences.getBoolean("ASAutoplayKey", true));
    }

    private static PreferenceFragmentCompat fragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void optionsShowTheirValuesAndStoreChangesUnderTheirKeys() {
        preferences.edit().putInt("ASGameSpeedKey", 50).commit();
        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(OptionsActivity.class).setup().get());

        ListPreference speed = fragment.findPreference("ASGameSpeedKey");
        assertEquals("Slow", speed.getSummary());
        assertEquals("Hard", fragment.findPreference("ASDifficultyKey").getSummary());

        // As the list's dialog does on a choice
        assertTrue(speed.callChangeListener("150"));
        speed.setValue("150");
        assertEquals("Fast", speed.getSummary());
        assertEquals(150, store.getInt("ASGameSpeedKey"));

        SwitchPreferenceCompat sound = fragment.findPreference("ASSoundEffectsOnKey");
        boolean wasOn = sound.isChecked();
        sound.performClick();
        assertEquals(!wasOn, store.getBoolean("ASSoundEffectsOnKey", wasOn));
    }

    private static int highlighted(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() != 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void cardBackAndStyleChoosersStoreTheChoice() {
        FragmentActivity backs = Robolectric.buildActivity(CardBackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView backGrid = backs.findViewById(R.id.cardBackGridView);
        assertEquals(55, backGrid.getAdapter().getCount());
        assertEquals(0, highlighted(backGrid));
        backGrid.performItemClick(null, 4, 0);
        assertEquals("5", store.getString("ASCardBackNameKey"));
        assertEquals(4, highlighted(backGrid));

        // The table draws "v3" while nothing is stored, and that is the one shown chosen.
        FragmentActivity faces = Robolectric.buildActivity(CardFaceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView faceGrid = faces.findViewById(R.id.cardFaceGridView);
        assertEquals(1, highlighted(faceGrid));
        faceGrid.performItemClick(null, 3, 0);
        assertEquals("v1", store.getString("ASCardFaceSetNameKey"));
    }
}
