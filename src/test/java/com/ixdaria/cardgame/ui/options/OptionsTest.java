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
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import org.robolectric.RuntimeEnvironment;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.spades.SpadesBiddingStrategy;
import com.ixdaria.cardgame.spades.SpadesWinningScore;
import com.ixdaria.cardgame.ui.input.DoubleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SingleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.CardTextureManager;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.multiplayer.ui.MultiplayerMenuActivity;
import com.ixdaria.spades.cardgame.ui.options.SpadesOptionsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppKeyValueStore store = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");

    @Test
    public void defaultsAreWrittenOnAFirstRunAndStoredValuesStay() {
        preferences.edit().putInt("ASWinningScoreKey", 250).commit();

        SpadesOptionsActivity.registerDefaultValues(context);

        assertEquals(250, store.getInt("ASWinningScoreKey"));
        assertEquals(2, store.getInt("ASDifficultyKey"));
        assertEquals(100, store.getInt("ASGameSpeedKey"));
        assertEquals(0, store.getInt("ASTapToPlayOptionKey"));
        assertEquals(2, store.getInt("ASPartnerTrumpCallStrategy2"));
        assertEquals(SpadesBiddingStrategy.Normal, DependencyInjector.getObjectWithGlobalId("SpadesAIEngineHumanPartnerStrategy"));
        assertTrue(store.getBoolean("ASAllowBlindNil"));
        assertTrue(store.getBoolean("ASHeartBreakKey"));
        assertTrue(store.getBoolean("ASSoundEffectsOnKey"));
        assertFalse(preferences.getBoolean("ASAutoplayKey", true));
    }

    /** As the list's dialog does on a choice */
    private static void choose(PreferenceFragmentCompat fragment, String key, String value) {
        ListPreference list = fragment.findPreference(key);
        assertTrue(list.callChangeListener(value));
        list.setValue(value);
    }

    @Test
    public void optionsShowTheirValuesStoreChangesAndTheGameTakesThem() {
        SpadesOptionsActivity.registerDefaultValues(context);
        preferences.edit().putInt("ASGameSpeedKey", 50).commit();
        DoubleTapCardPlayingTouchEventHandler doubleTap = new DoubleTapCardPlayingTouchEventHandler();
        SingleTapCardPlayingTouchEventHandler singleTap = new SingleTapCardPlayingTouchEventHandler();
        List<Object> touchEventHandlers = new ArrayList<>(Arrays.asList(doubleTap));
        DependencyInjector.registerObject(touchEventHandlers, "CardPlayingTouchEventHandlers");

        OptionsActivity activity = Robolectric.buildActivity(SpadesOptionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        assertEquals("Slow", fragment.findPreference("ASGameSpeedKey").getSummary());
        assertEquals("Hard", fragment.findPreference("ASDifficultyKey").getSummary());
        assertEquals("500 Points", fragment.findPreference("ASWinningScoreKey").getSummary());
        assertEquals("Double Tap", fragment.findPreference("ASTapToPlayOptionKey").getSummary());

        choose(fragment, "ASWinningScoreKey", "750");
        assertEquals("750 Points", fragment.findPreference("ASWinningScoreKey").getSummary());
        assertEquals(SpadesWinningScore.fromIntValue(750), SpadesWinningScore.fromIntValue(store.getInt("ASWinningScoreKey")));

        choose(fragment, "ASTapToPlayOptionKey", "1");
        assertEquals(Arrays.asList(singleTap), touchEventHandlers);

        choose(fragment, "ASPartnerTrumpCallStrategy2", "3");
        assertEquals(SpadesBiddingStrategy.Aggressive, DependencyInjector.getObjectWithGlobalId("SpadesAIEngineHumanPartnerStrategy"));

        SwitchPreferenceCompat blindNil = fragment.findPreference("ASAllowBlindNil");
        blindNil.performClick();
        assertFalse(store.getBoolean("ASAllowBlindNil"));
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

    private static String assetOf(Texture texture) throws ReflectiveOperationException {
        Field assetPath = Texture.class.getDeclaredField("assetPath");
        assetPath.setAccessible(true);
        return (String) assetPath.get(texture);
    }

    @Test
    public void cardBackAndStyleChoosersStoreTheChoiceAndTheTableReloadsIt() throws Exception {
        CardTextureManager textures = new CardTextureManager();
        Card aceOfSpades = new Card("AS");
        textures.loadCardTextures(Arrays.asList(aceOfSpades));
        assertTrue(assetOf(textures.getCardBackTexture()).endsWith("/CardBack-1.png"));
        assertTrue(assetOf(textures.getCardFaceTexture(aceOfSpades)).contains("/v3-sa"));

        FragmentActivity backs = Robolectric.buildActivity(CardBackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView backGrid = backs.findViewById(R.id.cardBackGridView);
        assertEquals(55, backGrid.getAdapter().getCount());
        assertEquals(0, highlighted(backGrid));
        backGrid.performItemClick(null, 4, 0);
        assertEquals("5", store.getString("ASCardBackNameKey"));
        assertEquals(4, highlighted(backGrid));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(assetOf(textures.getCardBackTexture()).endsWith("/CardBack-5.png"));

        // The table draws "v3" while nothing is stored, and that is the one shown chosen.
        FragmentActivity faces = Robolectric.buildActivity(CardFaceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView faceGrid = faces.findViewById(R.id.cardFaceGridView);
        assertEquals(1, highlighted(faceGrid));
        faceGrid.performItemClick(null, 3, 0);
        assertEquals("v1", store.getString("ASCardFaceSetNameKey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(assetOf(textures.getCardFaceTexture(aceOfSpades)).contains("/v1-sa"));
    }

    @Test
    public void thePlayerImageChooserStoresTheAvatar() {
        OptionsActivity options = Robolectric.buildActivity(SpadesOptionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) options.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("PlayerImage").performClick();
        ActivityController<MultiplayerMenuActivity> chooser = Robolectric.buildActivity(MultiplayerMenuActivity.class, shadowOf(options).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your Player Image", chooser.get().getSupportActionBar().getTitle());

        // Rows: the player's own image under its header, then each avatar set's header and images.
        ListView list = chooser.get().findViewById(R.id.avatarSelectionGridListView);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list.getChildAt(3);
        String avatar = (String) row.getChildAt(1).getTag();
        row.getChildAt(1).performClick();
        chooser.pause();
        assertEquals(avatar, store.getString("ASAvatarNameKey"));
    }
}
