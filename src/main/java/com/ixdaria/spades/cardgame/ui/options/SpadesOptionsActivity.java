/*
 * Spades-specific options screen that supplies its own main preference fragment and keeps runtime
 * objects in step with saved settings. The partner bidding strategy is read from shared
 * preferences as an int and published to the dependency injector under a fixed name. That happens
 * at startup through registerDefaultValues and again whenever the setting changes. A change to the
 * tap-to-play option swaps which tap handler sits in the shared list of card-playing touch
 * handlers.
 */
package com.ixdaria.spades.cardgame.ui.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.cardgame.spades.SpadesBiddingStrategy;
import com.ixdaria.cardgame.ui.input.DoubleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SingleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.options.OptionsActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.spades.R;

import java.util.HashMap;
import java.util.List;

public class SpadesOptionsActivity extends OptionsActivity {
    @Override
    protected PreferenceFragmentCompat createMainPreferenceFragment() {
        return new SpadesMainFragment();
    }

    /**
     * Writes the options' and a new multiplayer table's defaults not stored yet, then publishes the
     * stored partner strategy at startup, so the AI engine can look it up before the options screen
     * has ever been opened.
     */
    public static void registerDefaultValues(Context context) {
        OptionsActivity.registerDefaultValues(context);
        // With readAgain set to true the XML defaults are parsed on every call, but a default is
        // written only for a key that has no stored value yet, so the user's choices are kept.
        PreferenceManager.setDefaultValues(context, R.xml.multiplayer_game_options, true);
        registerPartnerStrategy(PreferenceManager.getDefaultSharedPreferences(context));
    }

    protected static void registerPartnerStrategy(android.content.SharedPreferences sharedPreferences) {
        // The stored int is used directly as an index into values(), so it must lie within the
        // enum's range. When the key is unset, Normal's int value is used instead.
        int value = sharedPreferences.getInt("ASPartnerTrumpCallStrategy2", SpadesBiddingStrategy.Normal.intValue());
        SpadesBiddingStrategy strategy = SpadesBiddingStrategy.values()[value];

        // The AI engine looks the strategy up by this name. This method runs again on every change
        // of the preference, so the engine sees the new choice.
        DependencyInjector.registerObject(strategy, "SpadesAIEngineHumanPartnerStrategy");
    }

    @Override
    protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The base class handles its own keys first. The branches below only add the
        // Spades-specific keys.
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equals("ASTapToPlayOptionKey")) {
            SingleTapCardPlayingTouchEventHandler singleTapCardPlayingTouchEventHandler = (SingleTapCardPlayingTouchEventHandler) DependencyInjector.getObjectWithGlobalId(SingleTapCardPlayingTouchEventHandler.class.getSimpleName());
            DoubleTapCardPlayingTouchEventHandler doubleTapCardPlayingTouchEventHandler = (DoubleTapCardPlayingTouchEventHandler) DependencyInjector.getObjectWithGlobalId(DoubleTapCardPlayingTouchEventHandler.class.getSimpleName());
            List touchEventHandlers = (List) DependencyInjector.getObjectWithGlobalId("CardPlayingTouchEventHandlers");

            // 0 selects double-tap play and 1 selects single-tap; any other value leaves the list
            // unchanged. The handler for the other mode is removed before the chosen one is added.
            // For example, switching to 1 takes the double-tap handler out and puts the single-tap
            // handler in.
            int type = sharedPreferences.getInt(key, 0);
            if (type == 0) {
                touchEventHandlers.remove(singleTapCardPlayingTouchEventHandler);
                touchEventHandlers.add(doubleTapCardPlayingTouchEventHandler);
            } else if (type == 1) {
                touchEventHandlers.remove(doubleTapCardPlayingTouchEventHandler);
                touchEventHandlers.add(singleTapCardPlayingTouchEventHandler);
            }
        } else if (key.equals("ASPartnerTrumpCallStrategy2")) {
            registerPartnerStrategy(sharedPreferences);

            // The double-brace form builds an anonymous HashMap subclass holding one entry, which
            // tags the analytics event as an AI configuration change.
            AppsFlyerAnalytics.trackEvent("af_update", new HashMap<String, Object>() {{
                put("af_content_type", "ai_config");
            }});
        }
    }

    public static class SpadesMainFragment extends OptionsActivity.MainFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Each of the three preferences is passed to the base class summary binder.
            bindPreferenceSummaryToValue(findPreference("ASPartnerTrumpCallStrategy2"));
            bindPreferenceSummaryToValue(findPreference("ASWinningScoreKey"));
            bindPreferenceSummaryToValue(findPreference("ASTapToPlayOptionKey"));
        }
    }
}
