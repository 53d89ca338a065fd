/*
 * Turns game notifications into Spades statistics for the local player, and tells the base tracker
 * who won a trick or hand from the local team's view. Bids are counted as the local player takes
 * bid actions. Successful blind nils, perfect bids and bags are tallied at hand end from the
 * game's current score. Every update is filed under whether the game is multiplayer.
 */
package com.ixdaria.spades.statistics;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.SpadesScore;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.statistics.StatisticsTracker;
import com.ixdaria.notification.Notification;

public class SpadesStatisticsTracker extends StatisticsTracker<SpadesGame,SpadesHand> {
    private enum HandResult { Won, Lost, Tied };

    @Override
    protected boolean localPlayerDidWinTrick(final Player player) {
        // The local player won the trick if he/she took the trick OR his/her partner took the trick
        return player.equals(localPlayer) || player.equals(game.partnerForPlayer(localPlayer));
    }

    /**
     * The result is read from game.getCurrentScore(), so call this while that score still holds
     * the finished hand's points.
     */
    protected HandResult localPlayerResultForHand(final SpadesHand hand) {
        // Determine the other team
        Player opposingPlayer = null;

        // The first player who is neither the local player nor the partner stands for the opposing
        // team.
        for (final Player player : game.getPlayers()) {
            if (!player.equals(localPlayer) && !player.equals(game.partnerForPlayer(localPlayer))) {
                opposingPlayer = player;
                break;
            }
        }

        final SpadesScore score = game.getCurrentScore();
        final int localTeamPoints = score.handPointsForTeam(localPlayer);
        final int opposingTeamPoints = score.handPointsForTeam(opposingPlayer);

        // Example: 62 against 40 gives Won; 40 against 40 gives Tied, so localPlayerDidWinHand and
        // localPlayerDidLoseHand are both false.
        if (localTeamPoints > opposingTeamPoints) {
            return HandResult.Won;
        } else if (localTeamPoints < opposingTeamPoints) {
            return HandResult.Lost;
        } else {
            return HandResult.Tied;
        }
    }

    protected boolean localPlayerDidWinHand(final SpadesHand hand) {
        return localPlayerResultForHand(hand).equals(HandResult.Won);
    }

    protected boolean localPlayerDidLoseHand(final SpadesHand hand) {
        return localPlayerResultForHand(hand).equals(HandResult.Lost);
    }

    /**
     * Notification handler method. Messages are sent to this object over the NotificationCenter.
     *
     * @param notification CardGameNotification
     */
    public void onGameNotification(final Notification notification) {
        // The base handler runs first, then the Spades-specific counters.
        super.onGameNotification(notification);

        final boolean multiplayer = game.isMultiplayer();

        // Handle common notification names
        if (notification.getName().equals("PlayerDidTakeActionNotification")) {
            final Action action = (Action)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerActionKey);
            final Player player = (Player)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);

            // Only the local player's own actions count; the partner's bids are not tallied.
            if (player.equals(this.localPlayer)) {
                if ((action instanceof BidAction)) {
                    BidAction bidAction = (BidAction)action;
                    // TotalBids grows by the bid amount, not by one, so the statistics screen can
                    // show an average bid per hand.
                    statisticsStore.increaseValue(SpadesStatisticsKeys.TotalBidsStatsKey, multiplayer, bidAction.getBidAmount());
                }

                if (action instanceof BlindNilBidAction) {
                    statisticsStore.incrementValue(SpadesStatisticsKeys.BlindNilBidsStatsKey, multiplayer);
                }
            }
        } else if (notification.getName().equals("HandDidEndNotification")) {
            SpadesHand hand = (SpadesHand)notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);
            SpadesScore score = game.getCurrentScore();

            // A blind nil succeeds when the local player alone took zero tricks, whatever the
            // partner took.
            if ((score.tricksTakenForPlayer(localPlayer) == 0) && (hand.bidActionForPlayer(localPlayer) instanceof BlindNilBidAction)) {
                statisticsStore.incrementValue(SpadesStatisticsKeys.SuccessfulBlindNilBidsStatsKey, multiplayer);
            }

            // Example: bid 3 and took 3 counts as perfect; took 4 does not.
            if (score.tricksBidForPlayer(localPlayer) == score.tricksTakenForPlayer(localPlayer)) {
                statisticsStore.incrementValue(SpadesStatisticsKeys.PerfectlyBidHandsStatsKey, multiplayer);
            }

            // Bags are added for the whole team at the end of every hand, even when the count is
            // zero.
            statisticsStore.increaseValue(SpadesStatisticsKeys.TotalBagsStatsKey, multiplayer, score.handBagsForTeam(localPlayer));
        }
    }
}
