package com.ixdaria.spades.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementManager;
import com.ixdaria.achievements.ui.AchievementActivity;
import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.spades.achievements.ui.SpadesAchievementDisplayDelegate;
import com.ixdaria.spades.statistics.SpadesStatisticsTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpadesAchievementsTest {

    @Test
    public void screenListsThemByTypeWithProgress() {
        AchievementManager manager = new SpadesAchievementManager();
        new SpadesAchievementDisplayDelegate();
        Achievement nullifier = manager.getAchievement("nullifier");
        nullifier.setLevel(AchievementLevel.Bronze);
        nullifier.setProgress(0.4);
        manager.getAchievement("lucky7").setProgress(1.0);

        Activity activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        String rows = SpadesStatisticsTest.rowTexts(activity.findViewById(R.id.achievementsListView));

        assertTrue(rows, rows.matches("(?s)Elite\\|\nGrandmaster\\|.*Blazing\\|Win a game to 500 points or more in four hands or fewer\\.\\|0%\\|\n"
                + "Mountaineer.*\nMastery\\|\nTrickster.*\nNullifier\\|Make successful nil bids.*\\|Bronze, 40%\\|\n.*"
                + "\nExtra\\|\nWarming Up.*\nLucky 7\\|Bid seven and take exactly seven tricks\\.\\|Completed\\|\n.*Smackdown.*"));
        assertEquals(3 + 24, rows.split("\n").length);
    }

    @Test
    public void aGameThatMeetsARuleRaisesStoresAndShowsIt() {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(new CardGameAIPlayer(new SpadesAIEngine()));
        }
        DependencyInjector.registerObject(players.get(0), "LocalPlayer");
        AchievementManager manager = new SpadesAchievementManager();
        SpadesAchievementDisplayDelegate delegate = new SpadesAchievementDisplayDelegate();
        Activity host = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        DependencyInjector.registerObject(host, "MainActivity");

        new SpadesGame(players, new SpadesGameOptions()).startGame();

        Achievement warmingUp = manager.getAchievement("warmingup");
        assertTrue(warmingUp.isCompleted());
        assertTrue(manager.getAchievement("highroller").getProgress() > 0);
        // The first one completed is shown over the main activity.
        TextView shown = host.findViewById(R.id.revealMessageText);
        List<String> completed = new ArrayList<>();
        for (String id : new String[] {"warmingup", "spadebreaker", "lucky7", "nillionaire", "blindambition", "smackdown", "blazing", "nightowl"}) {
            if (manager.getAchievement(id).isCompleted()) {
                completed.add(delegate.getTitleForAchievementId(id));
            }
        }
        assertTrue(completed + " " + shown.getText(), completed.contains(shown.getText().toString()));

        // A new manager loads what was stored.
        AchievementManager loaded = new SpadesAchievementManager();
        assertTrue(loaded.getAchievement("warmingup").isCompleted());
        assertEquals(manager.getAchievement("highroller").getUserData().get("TotalBids"), loaded.getAchievement("highroller").getUserData().get("TotalBids"));
        assertEquals(warmingUp.getDateEarned(), loaded.getAchievement("warmingup").getDateEarned());
    }
}
