package com.ixdaria.spades.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementManager;
import com.ixdaria.achievements.ui.AchievementActivity;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.CardGameAIPlayer;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.StandInServerTest;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.spades.achievements.ui.SpadesAchievementDisplayDelegate;
import com.ixdaria.spades.statistics.SpadesStatisticsTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpadesAchievementsTest extends StandInServerTest {

    @AfterClass
    public static void forgetTheServer() {
        // StandInServerTest sets this property for the class; clearing it keeps later test classes
        // from being pointed at a stopped server.
        System.clearProperty("ServerBaseUrl");
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running the main looper each time, so the
     * wall-clock limit is about five seconds plus the looper's work.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more at the end, so running out of tries fails here with the condition
        // still false.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void screenListsThemByTypeWithProgress() {
        AchievementManager manager = new SpadesAchievementManager();
        new SpadesAchievementDisplayDelegate();
        Achievement nullifier = manager.getAchievement("nullifier");
        // Bronze at 0.4 progress shows as "Bronze, 40%" on its row; lucky7 at 1.0 shows as
        // "Completed".
        nullifier.setLevel(AchievementLevel.Bronze);
        nullifier.setProgress(0.4);
        manager.getAchievement("lucky7").setProgress(1.0);

        Activity activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        // As the pattern below reads it, each row is one line whose texts each end with "|";
        // section headers are rows with a single text.
        String rows = SpadesStatisticsTest.rowTexts(activity.findViewById(R.id.achievementsListView));

        // (?s) lets .* run across rows, so only the named rows and their order are pinned:
        // sections Elite, Mastery and Extra, each followed by their achievements.
        assertTrue(rows, rows.matches("(?s)Elite\\|\nGrandmaster\\|.*Blazing\\|Win a game to 500 points or more in four hands or fewer\\.\\|0%\\|\n"
                + "Mountaineer.*\nMastery\\|\nTrickster.*\nNullifier\\|Make successful nil bids.*\\|Bronze, 40%\\|\n.*"
                + "\nExtra\\|\nWarming Up.*\nLucky 7\\|Bid seven and take exactly seven tricks\\.\\|Completed\\|\n.*Smackdown.*"));
        // Three section header rows plus 24 achievement rows give 27 lines.
        assertEquals(3 + 24, rows.split("\n").length);
    }

    @Test
    public void aGameThatMeetsARuleRaisesStoresAndShowsIt() {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(new CardGameAIPlayer(new SpadesAIEngine()));
        }
        // The first AI player stands as the local player, so its play is what the achievement
        // rules count.
        DependencyInjector.registerObject(players.get(0), "LocalPlayer");
        AchievementManager manager = new SpadesAchievementManager();
        SpadesAchievementDisplayDelegate delegate = new SpadesAchievementDisplayDelegate();
        Activity host = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        // Registered as MainActivity so the completion reveal is added to this activity's content
        // view, where it is read below.
        DependencyInjector.registerObject(host, "MainActivity");

        // With AI players only, the whole game has been played by the time startGame returns; the
        // assertions right after rely on that.
        new SpadesGame(players, new SpadesGameOptions()).startGame();

        Achievement warmingUp = manager.getAchievement("warmingup");
        assertTrue(warmingUp.isCompleted());
        assertTrue(manager.getAchievement("highroller").getProgress() > 0);
        // The first one completed is shown over the main activity (beside what reveal managers of
        // earlier tests, which the injector also hands this activity, still had queued).
        List<String> completed = new ArrayList<>();
        // Titles are gathered only for achievements this game completed, to tell its reveal apart
        // from others.
        for (String id : new String[] {"warmingup", "spadebreaker", "lucky7", "nillionaire", "blindambition", "smackdown", "blazing", "nightowl"}) {
            if (manager.getAchievement(id).isCompleted()) {
                completed.add(delegate.getTitleForAchievementId(id));
            }
        }
        ViewGroup content = host.findViewById(android.R.id.content);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView text = content.getChildAt(i).findViewById(R.id.revealMessageText);
            if (text != null) {
                shown.add(text.getText().toString());
            }
        }
        // Keeping only texts that are titles of completed achievements drops reveals queued by
        // earlier tests; exactly one must remain.
        shown.retainAll(completed);
        assertEquals(completed + " " + shown, 1, shown.size());

        // A new manager loads what was stored.
        AchievementManager loaded = new SpadesAchievementManager();
        assertTrue(loaded.getAchievement("warmingup").isCompleted());
        assertEquals(manager.getAchievement("highroller").getUserData().get("TotalBids"), loaded.getAchievement("highroller").getUserData().get("TotalBids"));
        assertEquals(warmingUp.getDateEarned(), loaded.getAchievement("warmingup").getDateEarned());
    }

    @Test
    public void achievementsFollowTheSignedInUserToAnotherDevice() throws Exception {
        Player local = new Player();
        DependencyInjector.registerObject(local, "LocalPlayer");
        AchievementManager manager = new SpadesAchievementManager();
        new SpadesAchievementDisplayDelegate();
        AccountService accountService = (AccountService) DependencyInjector.getObjectWithGlobalId("AccountService");
        // The callback is ignored; the wait below polls isLoggedIn instead.
        accountService.login("google", "achiever", (success, created, error) -> { });
        idleUntil(accountService::isLoggedIn);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(CardGameNotifications.UserInfoHandKey, new SpadesHand());
        userInfo.put(CardGameNotifications.UserInfoPlayerKey, local);
        userInfo.put(CardGameNotifications.UserInfoPlayerActionKey, new BlindNilBidAction());
        ((NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter")).postNotification("PlayerDidTakeActionNotification", null, userInfo);
        assertTrue(manager.getAchievement("blindambition").isCompleted());
        // A one-slot array lets the request's callback hand its result out of the lambda.
        Object[] stored = new Object[1];
        idleUntil(() -> {
            // The request is repeated on each poll until the account's reply carries a non-null
            // achievements value, meaning the upload has reached the server.
            accountService.requestForUser("getAchievements", new HashMap<>(), json -> stored[0] = json == null ? null : json.get("achievements"));
            return stored[0] != null;
        });

        // Another device: nothing stored there, and the account's copy arrives after sign-in.
        ((AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore")).removeKey("Achievements");
        AchievementManager elsewhere = new SpadesAchievementManager();
        assertFalse(elsewhere.getAchievement("blindambition").isCompleted());
        // Signing in again brings the account's copy down, which completes blindambition on the
        // new manager.
        accountService.login("google", "achiever", (success, created, error) -> { });
        idleUntil(() -> elsewhere.getAchievement("blindambition").isCompleted());
    }
}
