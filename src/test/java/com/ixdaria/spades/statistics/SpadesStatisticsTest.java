/*
 * Tests the Spades statistics against the app-wide StatisticsStore that setUp takes from the
 * DependencyInjector. The first test fills the store, opens SpadesStatisticsActivity, reads the
 * list's rows as text, and then resets through the menu and its dialog. The other two register a
 * "LocalPlayer" and a "Game" in the injector, which the statistics tracking reads. They then
 * either play a whole game or post GameDidEndNotification directly, and check the counts that
 * reach the store.
 */
package com.ixdaria.spades.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.statistics.StatisticsStore;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.statistics.AppKeyValueStatisticsStore;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpadesStatisticsTest {

    /**
     * The store every test reads and writes. setStatValue and getStatValue take a key and a flag
     * that is false for the screen's Single Player column and true for Multiplayer.
     */
    private StatisticsStore store;

    /**
     * The app's start made the tracker that feeds it. Trackers of the earlier tests' apps would take
     * this test's "Game" from the injector too, until they are collected.
     */
    @Before
    public void setUp() {
        System.gc();
        store = (StatisticsStore) DependencyInjector.getObjectWithGlobalId("StatisticsStore");
    }

    /** The texts of every row the list's adapter makes, one line a row. */
    public static String rowTexts(ListView listView) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = listView.getAdapter();
        // Each row is made anew with a null convertView, and its cells are written in depth-first
        // order, so the expected strings follow the row layout's child order.
        for (int i = 0; i < adapter.getCount(); i++) {
            appendTexts(adapter.getView(i, null, listView), text);
            text.append('\n');
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        // Each TextView adds its text and a '|' even when the text is empty, which is why an empty
        // percentage cell shows as "||" in "Total|4||2||". Views of other kinds add nothing.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void screenShowsTheStoreAndResetEmptiesItAfterConfirming() {
        store.setStatValue("GamesWon", false, 3);
        store.setStatValue("GamesLost", false, 1);
        store.setStatValue("GamesWon", true, 2);
        store.setStatValue("CurrentStreak", false, -2);
        store.setStatValue("HandWon", false, 6);
        store.setStatValue("HandLost", false, 2);
        store.setStatValue("TricksWon", true, 40);
        store.setStatValue("TotalBids", false, 20);
        // 3,661,000 ms is 3,661 s, which the screen shows as 1 hr 1 min 1 sec.
        store.setStatValue("TimePlayed", false, 3_661_000);

        SpadesStatisticsActivity activity = Robolectric.buildActivity(SpadesStatisticsActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.statisticsListView);
        String rows = rowTexts(listView);

        assertTrue(rows, rows.contains("1 hr 1 min 1 sec|"));
        // Games won out of won plus lost: 3 of 3 + 1 is 75.0% for single player, and 2 of 2 + 0 is
        // 100.0% for multiplayer.
        assertTrue(rows, rows.contains("Won|3|(75.0%)|2|(100.0%)|"));
        assertTrue(rows, rows.contains("Total|4||2||"));
        // A streak of -2 is shown as two losses, "2L"; the multiplayer streak was never set and
        // reads "0W".
        assertTrue(rows, rows.contains("Current Streak|2L||0W||"));
        assertTrue(rows, rows.contains("Won|0|(0.0%)|40|(100.0%)|"));
        // 20 bids over 6 + 2 hands give 2.5 a hand; multiplayer has no bids and no hands and shows
        // 0.0.
        assertTrue(rows, rows.contains("Total Bids|20|(2.5 / hand)|0|(0.0 / hand)|"));
        for (String section : new String[] {"Games", "Streaks", "Hands", "Tricks", "Bids"}) {
            assertTrue(rows, rows.contains(section + "|Single Player|Multiplayer|"));
        }

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        // The negative button dismisses without resetting, so the value set above is still there.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, store.getStatValue("GamesWon", false));

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, store.getTotalStatValue("GamesWon"));
        // A newly built AppKeyValueStatisticsStore also reads 0, so the reset reached what a new
        // instance loads, not only this object.
        assertEquals(0, new AppKeyValueStatisticsStore().getStatValue("TotalBids", false));
        assertTrue(rowTexts(listView).contains("Won|0|(0.0%)|0|(0.0%)|"));
    }

    @Test
    public void aFinishedGameAddsItsHandsTricksAndResult() {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(new CardGameAIPlayer(new SpadesAIEngine()));
        }
        SpadesGame game = new SpadesGame(players, new SpadesGameOptions());
        // The tracker counts for whichever player is registered as "LocalPlayer", here the first
        // AI.
        DependencyInjector.registerObject(players.get(0), "LocalPlayer");
        DependencyInjector.registerObject(game, "Game");

        // The checks run as soon as startGame returns, so with four AI players a whole game is
        // played within this call.
        game.startGame();

        int hands = game.getScoreHistory().size();
        assertEquals(game.playerDidWin(players.get(0)) ? 1 : 0, store.getStatValue("GamesWon", false));
        assertEquals(1, store.getStatValue("GamesWon", false) + store.getStatValue("GamesLost", false));
        assertEquals(hands, store.getStatValue("HandWon", false) + store.getStatValue("HandLost", false) + store.getStatValue("HandTied", false));
        // Each hand has 13 tricks, 52 cards over four players, and each trick counts as either won
        // or lost for the local player.
        assertEquals(13 * hands, store.getStatValue("TricksWon", false) + store.getStatValue("TricksLost", false));
        assertEquals(store.getStatValue("TricksWon", false), store.getStatValue("TricksTaken", false));
        assertTrue(store.getStatValue("TotalBids", false) > 0);
        assertEquals(0, store.getStatValue("GamesWon", true) + store.getStatValue("HandWon", true));
    }

    @Test
    public void streaksCountWinsAndLossesInARow() {
        // A one-element array lets the anonymous subclass below read a result that the loop
        // changes, since it can only capture an effectively final local.
        boolean[] won = new boolean[1];
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Plain Players are enough, because no hand is dealt and the game's end is only
            // signalled.
            players.add(new Player());
        }
        SpadesGame game = new SpadesGame(players, new SpadesGameOptions()) {
            @Override
            public boolean playerDidWin(Player p) {
                return won[0];
            }
        };
        DependencyInjector.registerObject(players.get(0), "LocalPlayer");
        DependencyInjector.registerObject(game, "Game");
        NotificationCenter notificationCenter = (NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter");
        // No hand was played: the achievements, which read the hands' scores, are left out.
        notificationCenter.removeObserver(DependencyInjector.getObjectWithGlobalId("AchievementManager"));

        long[] streaks = new long[6];
        boolean[] results = {true, true, false, false, false, true};
        for (int i = 0; i < results.length; i++) {
            won[0] = results[i];
            // Posting the end notification with the game as sender makes the tracker record one
            // result, taken from playerDidWin.
            notificationCenter.postNotification("GameDidEndNotification", game, null);
            streaks[i] = store.getStatValue("CurrentStreak", false);
        }

        // A win after wins adds one (1, 2), a loss after a win restarts at -1 and keeps going down
        // (-2, -3), and a win after losses restarts at 1.
        assertEquals("[1, 2, -1, -2, -3, 1]", java.util.Arrays.toString(streaks));
        // The longest streaks are the two wins at the start and the three losses in the middle;
        // three of the six results are losses.
        assertEquals(2, store.getStatValue("LongestWinStreak", false));
        assertEquals(3, store.getStatValue("LongestLossStreak", false));
        assertEquals(3, store.getStatValue("GamesLost", false));
    }
}
