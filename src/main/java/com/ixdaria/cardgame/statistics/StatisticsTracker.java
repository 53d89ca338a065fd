/*
 * Listens to notifications from the injected game and updates win, loss, streak, trick, hand and
 * play-time statistics, kept separately for multiplayer and single-player play. Observation starts
 * in setGame, and onGameNotification then dispatches on the notification name. Subclasses decide
 * who won a trick or hand through the three abstract checks. Play time grows between successive
 * hand-start and trick-end notifications.
 */
package com.ixdaria.cardgame.statistics;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.PlayerHand;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.util.TimeSource;

// Base class for managing StatisticsStore - this observes GameDidEndNotifications, etc and tracks win/loss streaks
public abstract class StatisticsTracker<CardGameType extends CardGame<?, ?>, HandType extends CardGameHand<CardGameType, ? extends PlayerHand>> {

    protected StatisticsStore statisticsStore;

    protected NotificationCenter notificationCenter;

    protected CardGameType game;

    protected Player localPlayer;

    protected TimeSource timeSource;

    /**
     * Timestamp of the last play-time mark; 0 means no mark yet, so the first update only records
     * the time.
     */
    private long playStartTime;

    // The most time, in milliseconds, counted towards play time between two updates
    public static final long MaxTimePlayedInterval = 120000L;

    /**
     * Each dependency is requested by registry key and field name, and the tracker registers
     * itself under "StatisticsTracker".
     */
    public StatisticsTracker() {
        DependencyInjector.requestInjection(this, "StatisticsStore", "statisticsStore");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "Game", "game");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
        DependencyInjector.requestInjection(this, "TimeSource", "timeSource");
        DependencyInjector.registerObject(this, "StatisticsTracker");
    }

    /**
     * Adds the time since the previous mark to TimePlayed, capped at MaxTimePlayedInterval, then
     * moves the mark to now. A mark at 10000 and a call at 250000 add min(240000, 120000) =
     * 120000. A clock reading earlier than the mark adds nothing, but the mark still moves.
     */
    private void updateTimePlayed(boolean multiplayer) {
        long time = timeSource.getCurrentTime();

        if (playStartTime != 0 && time > playStartTime) {
            long timePlayed = statisticsStore.getStatValue("TimePlayed", multiplayer);

            long timeIntervalToAdd = Math.min(time - playStartTime, MaxTimePlayedInterval);
            statisticsStore.setStatValue("TimePlayed", multiplayer, timePlayed + timeIntervalToAdd);
        }

        playStartTime = time;
    }


    public void onGameNotification(Notification notification) {
        boolean multiplayer = game.isMultiplayer();

        if (notification.getName().equals("GameDidEndNotification")) {
            // The streak is one signed number: positive counts consecutive wins and negative
            // counts consecutive losses. On a win, 3 becomes 4, 0 becomes 1 and -2 resets to 1. On
            // a loss, 3 resets to -1 and -2 becomes -3.
            long currentStreak = statisticsStore.getStatValue("CurrentStreak", multiplayer);

            if (game.playerDidWin(localPlayer)) {
                statisticsStore.incrementValue("GamesWon", multiplayer);

                if (currentStreak >= 0) {
                    currentStreak += 1;
                } else {
                    currentStreak = 1;
                }
            } else {
                statisticsStore.incrementValue("GamesLost", multiplayer);

                if (currentStreak > 0) {
                    currentStreak = -1;
                } else {
                    currentStreak = currentStreak - 1;
                }
            }

            statisticsStore.setStatValue("CurrentStreak", multiplayer, currentStreak);

            // After either branch the streak is at least 1 or at most -1. A loss streak is stored
            // as a positive length in LongestLossStreak.
            if (currentStreak > 0) {
                if (currentStreak > statisticsStore.getStatValue("LongestWinStreak", multiplayer)) {
                    statisticsStore.setStatValue("LongestWinStreak", multiplayer, currentStreak);
                }
            } else {
                long streakValue = -currentStreak;
                if (streakValue > statisticsStore.getStatValue("LongestLossStreak", multiplayer)) {
                    statisticsStore.setStatValue("LongestLossStreak", multiplayer, streakValue);
                }
            }
        } else if (notification.getName().equals("TrickDidEndNotification")) {
            updateTimePlayed(multiplayer);

            // The winner comes from the notification's user info. Each trick bumps exactly one
            // pair of counters: TricksWon with TricksTaken, or TricksLost with TricksNotTaken.
            if (localPlayerDidWinTrick((Player) notification.getUserInfoKey(CardGameNotifications.UserInfoTrickWinnerKey))) {
                statisticsStore.incrementValue("TricksWon", multiplayer);
                statisticsStore.incrementValue("TricksTaken", multiplayer);
            } else {
                statisticsStore.incrementValue("TricksLost", multiplayer);
                statisticsStore.incrementValue("TricksNotTaken", multiplayer);
            }
        } else if (notification.getName().equals("HandDidStartNotification")) {
            updateTimePlayed(multiplayer);
        } else if (notification.getName().equals("HandDidEndNotification")) {
            // Win is checked before loss, so a hand that a subclass reports as both won and lost
            // counts as won.
            HandType hand = (HandType) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

            if (localPlayerDidWinHand(hand)) {
                // Local player won hand
                statisticsStore.incrementValue("HandWon", multiplayer);
            } else if (localPlayerDidLoseHand(hand)) {
                // Local player lost hand
                statisticsStore.incrementValue("HandLost", multiplayer);
            } else {
                // Hand was a tie
                statisticsStore.incrementValue("HandTied", multiplayer);
            }
        }
    }

    protected abstract boolean localPlayerDidWinTrick(Player trickWinner);
    protected abstract boolean localPlayerDidWinHand(HandType hand);
    protected abstract boolean localPlayerDidLoseHand(HandType hand);

    // Accessors

    public void setStatisticsStore(StatisticsStore statisticsStore) {
        this.statisticsStore = statisticsStore;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    /**
     * notificationCenter must be set before this when a game is being replaced or added. The
     * observer method is passed by name as a string, so renaming onGameNotification means changing
     * it here too. Passing null detaches from the old game without attaching to a new one.
     */
    public void setGame(CardGameType game) {
        if (this.game != null) {
            notificationCenter.removeObserver(this, null, this.game);
        }

        this.game = game;

        if (game != null) {
            notificationCenter.addObserver(this, "onGameNotification", null, game);
        }
    }

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

    public void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }
}
