/*
 * Checks each Spades achievement observer by handing it built notifications and reading which ones
 * changed the achievement, and then its level, progress or progress text. Hands are made by
 * playing bids into a SpadesHand and appending tricks with set winners, with no dealing or play.
 * Games and scores are restored through SpadesRulesTest's MapCoder at chosen totals. Seat 0 is
 * registered as LocalPlayer, so each rule here concerns seat 0 and its partner, seat 2.
 */
package com.ixdaria.cardgame.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroren.exception.LoggingExceptionHandler;
import com.galroren.util.SystemTimeSource;
import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.Trick;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.SequentialNotifyingNotificationCenter;
import com.ixdaria.spades.achievements.observer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The rule of each Spades achievement, seat 0 being the local player. (In this package for
 * SpadesRulesTest's MapCoder.)
 */
public class SpadesAchievementRulesTest {

    private List<Player> players;

    @Before
    public void setUp() {
        // The center is built and given a handler but not kept; the tests call observers directly
        // instead of posting.
        new SequentialNotifyingNotificationCenter().setExceptionHandler(new LoggingExceptionHandler());
        // Registered under the id that code looking up a time source uses.
        DependencyInjector.registerObject(new SystemTimeSource(), "TimeSource");
        players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(new Player());
        }
        // Seat 0 is the local player whose achievements are judged.
        DependencyInjector.registerObject(players.get(0), "LocalPlayer");
    }

    private static BidAction bid(int amount) {
        BidAction bid = new BidAction();
        bid.setBidAmount(amount);
        return bid;
    }

    /** A finished hand: each seat's bid, then how many tricks each seat took. */
    private SpadesHand hand(BidAction[] bids, int... tricks) {
        // The game is built only for the hand's constructor; bids go in seat order from seat 0.
        SpadesHand hand = new SpadesHand(players, new SpadesGame(players, new SpadesGameOptions()), SpadesUtils.spadesDeck());
        for (BidAction bid : bids) {
            hand.playAction(bid);
        }
        for (int seat = 0; seat < 4; seat++) {
            // Tricks carry only a winner and no cards, so trick counts are exactly what the test
            // asks for.
            for (int i = 0; i < tricks[seat]; i++) {
                Trick trick = new Trick();
                trick.setWinner(players.get(seat));
                hand.getCompletedTricks().add(trick);
            }
        }
        return hand;
    }

    /** An ended game of the given hands (the last one's score current) and winning score. */
    private SpadesGame game(int winningScore, SpadesScore... scores) {
        SpadesGameOptions options = new SpadesGameOptions();
        // Maps the plain number, 500 or 250 here, to the option value.
        options.setWinningScore(SpadesWinningScore.fromIntValue(winningScore));
        SpadesRulesTest.MapCoder coder = new SpadesRulesTest.MapCoder();
        coder.encodeObject("options", options);
        coder.encodeObject("players", players);
        // The last score is current, and every score goes into the history, so the history length
        // is the number of hands played.
        coder.encodeObject("currentScore", scores[scores.length - 1]);
        List<SpadesScore> history = new ArrayList<>();
        Collections.addAll(history, scores);
        coder.encodeObject("scoreHistory", history);
        SpadesGame game = new SpadesGame();
        game.initializeWithCoder(coder);
        return game;
    }

    /** A score whose teams (seats 0 and 2, seats 1 and 3) stand at the given totals. */
    private SpadesScore total(int team1Points, int team2Points) {
        SpadesRulesTest.MapCoder coder = new SpadesRulesTest.MapCoder();
        coder.encodeObject("players", players);
        // Total 0 is the team of seats 0 and 2; total 1 is seats 1 and 3.
        coder.encodeInt("teamTotalPoints0", team1Points);
        coder.encodeInt("teamTotalPoints1", team2Points);
        SpadesScore score = new SpadesScore();
        score.initializeWithCoder(coder);
        return score;
    }

    private static Notification notification(String name, Object object, Map<String, Object> userInfo) {
        Notification notification = new Notification();
        notification.setName(name);
        notification.setObject(object);
        notification.setUserData(userInfo);
        return notification;
    }

    private static Notification handDidEnd(SpadesHand hand, SpadesGame game) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(CardGameNotifications.UserInfoHandKey, hand);
        return notification("HandDidEndNotification", game, userInfo);
    }

    private Notification action(int seat, Action action, SpadesHand hand) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(CardGameNotifications.UserInfoHandKey, hand);
        userInfo.put(CardGameNotifications.UserInfoPlayerKey, players.get(seat));
        userInfo.put(CardGameNotifications.UserInfoPlayerActionKey, action);
        // No notification object; the hand, the acting seat's player and the action travel in
        // userInfo.
        return notification("PlayerDidTakeActionNotification", null, userInfo);
    }

    private static Achievement achievement(String id) {
        Achievement achievement = new Achievement();
        achievement.setKey(id);
        achievement.setLevel(AchievementLevel.Unearned);
        // Every call gives a fresh unearned achievement, so no state carries between tests.
        return achievement;
    }

    /** Hands each notification to a fresh achievement's observer; says whether each changed it. */
    private static String updates(BaseAchievementObserver observer, Achievement achievement, Notification... notifications) {
        StringBuilder changes = new StringBuilder();
        for (Notification notification : notifications) {
            changes.append(observer.updateAchievement(achievement, notification) ? 'y' : 'n');
        }
        return changes.toString();
    }

    @Test
    public void handRules() {
        SpadesHand lucky = hand(new BidAction[]{bid(7), bid(2), bid(2), bid(2)}, 7, 2, 2, 2);
        SpadesHand over = hand(new BidAction[]{bid(7), bid(2), bid(2), bid(2)}, 8, 1, 2, 2);
        SpadesHand blindNilMade = hand(new BidAction[]{new BlindNilBidAction(), bid(4), bid(4), bid(4)}, 0, 4, 5, 4);
        SpadesHand blindNilSet = hand(new BidAction[]{new BlindNilBidAction(), bid(4), bid(4), bid(4)}, 1, 4, 4, 4);
        SpadesHand nilMade = hand(new BidAction[]{bid(0), bid(4), bid(4), bid(4)}, 0, 4, 5, 4);

        Achievement lucky7 = achievement("lucky7");
        // Seat 0 bid 7: taking 8 does not count, taking exactly 7 does.
        assertEquals("ny", updates(new SpadesLucky7AchievementObserver(), lucky7, handDidEnd(over, null), handDidEnd(lucky, null)));
        assertTrue(lucky7.isCompleted());

        Achievement nillionaire = achievement("nillionaire");
        // Neither plain nil nor a lost blind nil counts; a blind nil made does.
        assertEquals("nny", updates(new SpadesNillionaireAchievementObserver(), nillionaire,
                handDidEnd(nilMade, null), handDidEnd(blindNilSet, null), handDidEnd(blindNilMade, null)));
        assertTrue(nillionaire.isCompleted());

        // Nil made, blind or not, counts toward the tiers 5, 25, 100.
        Achievement nullifier = achievement("nullifier");
        SpadesNullifierAchievementObserver nullifierObserver = new SpadesNullifierAchievementObserver();
        // The lost blind nil does not count; the five nils made reach the bronze tier of 5,
        // leaving 25 − 5 = 20 for silver.
        assertEquals("nyyyyy", updates(nullifierObserver, nullifier, handDidEnd(blindNilSet, null), handDidEnd(nilMade, null),
                handDidEnd(blindNilMade, null), handDidEnd(nilMade, null), handDidEnd(nilMade, null), handDidEnd(nilMade, null)));
        assertEquals(AchievementLevel.Bronze, nullifier.getLevel());
        assertEquals("You need 20 more successful nil bids to earn silver.", nullifier.getProgressText());

        // Bid equal to tricks taken, nil included, counts toward 10, 50, 200.
        Achievement sharpshooter = achievement("sharpshooter");
        // 7 bid and 8 taken misses; 7 for 7 and nil for 0 hit, so 2 of 10 gives 0.2, still
        // unearned.
        assertEquals("nyy", updates(new SpadesSharpshooterAchievementObserver(), sharpshooter,
                handDidEnd(over, null), handDidEnd(lucky, null), handDidEnd(nilMade, null)));
        assertEquals(0.2, sharpshooter.getProgress(), 1e-9);
        assertEquals(AchievementLevel.Unearned, sharpshooter.getLevel());

        // Bid 8, took 11: the team's 3 bags of 100.
        Achievement barfBag = achievement("barfbag");
        // Seats 0 and 2 bid 4 + 4 = 8 and take 6 + 5 = 11, so 3 bags, and 3 of 100 gives 0.03.
        SpadesHand bags = hand(new BidAction[]{bid(4), bid(2), bid(4), bid(2)}, 6, 1, 5, 1);
        // The lucky hand makes its bid exactly and brings no bags, so it changes nothing.
        assertEquals("ny", updates(new SpadesBarfBagAchievementObserver(), barfBag,
                handDidEnd(lucky, game(500, new SpadesScore(lucky, null))), handDidEnd(bags, game(500, new SpadesScore(bags, null)))));
        assertEquals(0.03, barfBag.getProgress(), 1e-6);
        assertEquals("You need 97 more bags to complete.", barfBag.getProgressText());
    }

    @Test
    public void actionRules() {
        SpadesHand hand = hand(new BidAction[0], 0, 0, 0, 0);

        Achievement highRoller = achievement("highroller");
        // Seat 2's bid is not counted, a bid of 0 adds nothing, then 5 and 4 make 9, leaving 1000
        // − 9 = 991.
        assertEquals("nnyy", updates(new SpadesHighRollerAchievementObserver(), highRoller,
                action(2, bid(9), hand), action(0, bid(0), hand), action(0, bid(5), hand), action(0, bid(4), hand)));
        // The running total is kept in the achievement's user data as a Long.
        assertEquals(9L, highRoller.getUserData().get("TotalBids"));
        assertEquals("You need to bid 991 more to complete.", highRoller.getProgressText());

        Achievement blindAmbition = achievement("blindambition");
        // Seat 1's blind nil and seat 0's plain nil do not count; seat 0's blind nil does.
        assertEquals("nny", updates(new SpadesBlindAmbitionAchievementObserver(), blindAmbition,
                action(1, new BlindNilBidAction(), hand), action(0, bid(0), hand), action(0, new BlindNilBidAction(), hand)));
        assertTrue(blindAmbition.isCompleted());

        // Only a spade played while spades are still closed; spades broken by another player end it.
        SpadesRulesTest.MapCoder brokenCoder = new SpadesRulesTest.MapCoder();
        // Only the open flag is set; every other field decodes to MapCoder's defaults.
        brokenCoder.encodeBoolean("isSpadesOpen", true);
        SpadesHand broken = new SpadesHand();
        broken.initializeWithCoder(brokenCoder);
        Notification handDidStart = notification("HandDidStartNotification", null, null);
        PlayCardAction spade = new PlayCardAction(new Card("AS"));
        Achievement spadeBreaker = achievement("spadebreaker");
        SpadesSpadeBreakerAchievementObserver spadeBreakerObserver = new SpadesSpadeBreakerAchievementObserver();
        // Seat 1's spade in the open hand ends this hand's chance, so seat 0's spade after it does
        // not count, even on a hand still closed.
        assertEquals("nnn", updates(spadeBreakerObserver, spadeBreaker, handDidStart, action(1, spade, broken), action(0, spade, hand)));
        // A new HandDidStart lets the observer judge again: the heart is not a spade, and seat 0's
        // spade on the closed hand counts.
        assertEquals("nny", updates(spadeBreakerObserver, spadeBreaker, handDidStart, action(0, new PlayCardAction(new Card("2H")), hand), action(0, spade, hand)));
        assertTrue(spadeBreaker.isCompleted());
    }

    @Test
    public void gameRules() {
        // Four hands in which seat 0's team goes from 100 to 520 while the other team reaches 260.
        SpadesScore[] fourHands = {total(100, 50), total(250, 100), total(400, 150), total(520, 260)};

        Achievement blazing = achievement("blazing");
        SpadesBlazingAchievementObserver blazingObserver = new SpadesBlazingAchievementObserver();
        // Team 2 wins here at 510, so team 1 lost.
        Notification lost = notification("GameDidEndNotification", game(500, total(300, 510)), null);
        Notification fiveHands = notification("GameDidEndNotification", game(500, total(0, 0), total(100, 50), total(250, 100), total(400, 150), total(520, 260)), null);
        Notification to250 = notification("GameDidEndNotification", game(250, total(260, 100)), null);
        // A loss, a win taking five hands and a win of a 250-point game do not count.
        assertEquals("nnn", updates(blazingObserver, blazing, lost, fiveHands, to250));
        // A 500-point game won in four hands counts.
        assertEquals("y", updates(blazingObserver, blazing, notification("GameDidEndNotification", game(500, fourHands), null)));
        assertTrue(blazing.isCompleted());

        Achievement smackdown = achievement("smackdown");
        // The loss does not count, a win by 110 does not, a win by 250 does.
        assertEquals("nny", updates(new SpadesSmackdownAchievementObserver(), smackdown, lost,
                notification("GameDidEndNotification", game(500, total(510, 400)), null),
                notification("GameDidEndNotification", game(500, total(510, 260)), null)));
        assertTrue(smackdown.isCompleted());
        // A fresh achievement with the same key is unearned; completion lives on the object, not
        // the key.
        assertFalse(achievement("smackdown").isCompleted());
    }
}
