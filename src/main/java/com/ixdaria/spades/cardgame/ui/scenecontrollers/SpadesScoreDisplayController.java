/*
 * Writes each player's on-table score as "tricks/bid" and keeps both values hidden until that
 * player's bid is revealed. Revealed seats are stored as positions relative to the local player.
 * showBidForPlayer adds one, and hideAllBids, also called by resetHandScores, clears them all.
 */
package com.ixdaria.spades.cardgame.ui.scenecontrollers;

import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.ui.scenecontrollers.ScoreDisplayController;
import com.ixdaria.cardgame.ui.sceneobjects.OnTableScore;

import java.util.HashSet;
import java.util.Set;

public class SpadesScoreDisplayController extends ScoreDisplayController<SpadesGame>
{
    /**
     * Keyed by position relative to localPlayer, so updateScore must convert the same way to find
     * a match.
     */
    private Set<RelativePlayerPosition> showBidLocations = new HashSet<>();

    @Override
    public void resetHandScores(SpadesGame game)
    {
        // Clears revealed bids before the base reset, so a new hand starts with every bid hidden.
        this.hideAllBids();
        super.resetHandScores(game);
    }

    public void showBidForPlayer(Player player)
    {
        RelativePlayerPosition position = player.getPositionRelativeToPlayer(localPlayer);
        showBidLocations.add(position);
    }

    public void hideAllBids()
    {
        showBidLocations.clear();
    }

    @Override
    public void updateScore(Player player, CardGameHand<?, ?> inhand, OnTableScore score)
    {
        if (inhand != null && player != null)
        {
            SpadesHand hand = (SpadesHand) inhand;
            RelativePlayerPosition position = player.getPositionRelativeToPlayer(localPlayer);
            // An unrevealed seat shows "-/-", with its trick count hidden too.
            boolean bidIsAvailable = showBidLocations.contains(position);
            BidAction bid = hand.bidActionForPlayer(player);

            // Tricks come from the hand and are shown only once the bid is revealed. For example,
            // 3 tricks with a bid of 4 gives "3/4".
            String tricksWon = bidIsAvailable ? Integer.toString(hand.getTricksWonCountForPlayer(player)) : "-";
            String bidText = "-";

            if (bidIsAvailable)
            {
                if (bid instanceof BlindNilBidAction)
                {
                    // Blind nil shows as "00", for example "3/00". A revealed seat with no bid yet
                    // shows "3/-".
                    bidText = "00";
                }
                else if (bid != null)
                {
                    bidText = Integer.toString(bid.getBidAmount());
                }
                else
                {
                    bidText = "-";
                }
            }

            score.setScore(String.format("%s/%s", tricksWon, bidText));
        }
        else
        {
            // A null hand or player blanks the label.
            score.setScore("");
        }
    }
}
