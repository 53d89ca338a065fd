/*
 * Checks Spades play and scoring: which cards a SpadesHand offers the player to move, who wins a
 * trick, how SpadesScore turns bids and tricks into points and bags, and when a restored
 * SpadesGame is over. Hands are dealt from a fixed card order in blocks of 13, seat 0 first, so
 * each seat's cards are known. OfferedCardsPlayer records the legal plays instead of choosing one,
 * and the test plays the cards itself. Scored hands skip play by appending tricks with set
 * winners, and MapCoder restores scores and games from values put in a map.
 */
package com.ixdaria.cardgame.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroren.exception.LoggingExceptionHandler;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.Trick;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.coding.Coder;
import com.ixdaria.notification.SequentialNotifyingNotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class SpadesRulesTest {

    /** Keeps the cards it is offered and plays nothing. */
    static class OfferedCardsPlayer extends Player {
        /**
         * Cleared on each offer, so it holds only the latest turn's choices.
         */
        List<String> offered = new ArrayList<>();

        @Override
        public void makePlayInGame(CardGame<?, ?> game, List<Action> possibleActions) {
            offered.clear();
            for (Action action : possibleActions) {
                // The cast assumes each offered action is a card play; any other kind would throw.
                offered.add(((PlayCardAction) action).getCard().toString());
            }
        }
    }

    private List<Player> players;
    private SpadesGame game;

    @Before
    public void setUp() {
        new SequentialNotifyingNotificationCenter().setExceptionHandler(new LoggingExceptionHandler());
        players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            players.add(new OfferedCardsPlayer());
        }
        game = new SpadesGame(players, new SpadesGameOptions());
    }

    /** A hand dealt from the given cards, seat 0 first, with everyone's bids made. */
    private SpadesHand handAfterBids(List<Card> deck, BidAction... bids) {
        SpadesHand hand = new SpadesHand(players, game, deck);
        for (BidAction bid : bids) {
            hand.playAction(bid);
        }
        return hand;
    }

    private static BidAction bid(int amount) {
        BidAction bid = new BidAction();
        bid.setBidAmount(amount);
        return bid;
    }

    private static List<Card> cards(String cards) {
        List<Card> list = new ArrayList<>();
        for (String card : cards.split(" ")) {
            list.add(new Card(card));
        }
        return list;
    }

    private static List<String> offered(SpadesHand hand) {
        // Asks the current player to play, which fills its offered list without playing anything.
        hand.continuePlay();
        return ((OfferedCardsPlayer) hand.getCurrentPlayer()).offered;
    }

    private static void play(SpadesHand hand, String... cards) {
        for (String card : cards) {
            // Each card is played by whichever seat's turn it is.
            hand.playAction(new PlayCardAction(new Card(card)));
        }
    }

    @Test
    public void legalCardsAndTrickWinners() {
        // Seat 0 holds low hearts, clubs, KS and AS; seat 1 high hearts and low diamonds; seat 2
        // high diamonds, middle clubs and 4S; seat 3 the other spades and QC, KC, AC.
        SpadesHand hand = handAfterBids(cards(
                "2H 3H 4H 5H 6H 2C 3C 4C 5C 6C 7C KS AS "
                + "7H 8H 9H TH JH QH KH AH 2D 3D 4D 5D 6D "
                + "7D 8D 9D TD JD QD KD AD 8C 9C TC JC 4S "
                + "2S 3S 5S 6S 7S 8S 9S TS JS QS QC KC AC"), bid(3), bid(3), bid(3), bid(3));

        // Spades can't lead before they are broken.
        assertEquals(Arrays.asList("2H", "3H", "4H", "5H", "6H", "2C", "3C", "4C", "5C", "6C", "7C"), offered(hand));
        play(hand, "2H");
        // The led suit must be followed...
        assertEquals(Arrays.asList("7H", "8H", "9H", "TH", "JH", "QH", "KH", "AH"), offered(hand));
        play(hand, "7H");
        // ...and without it any card goes.
        assertEquals(13, offered(hand).size());
        // AD and AC are off-suit, so seat 1's 7H is the highest heart.
        play(hand, "AD", "AC");
        // The highest card of the led suit wins when no spade is played.
        assertEquals(players.get(1), hand.getCompletedTricks().get(0).getWinner());
        // No spade has been played, so spades stay closed.
        assertFalse(hand.isSpadesOpen());

        // Seat 1 leads 2D; seats 3 and 0 have no diamonds and play 5S and KS, and KS is the higher
        // spade.
        play(hand, "2D", "7D", "5S", "KS");
        // The highest spade wins, and the winner leads.
        assertEquals(players.get(0), hand.getCompletedTricks().get(1).getWinner());
        // AS is now offered at the lead, because spades were broken in the last trick.
        assertTrue(offered(hand).contains("AS"));
    }

    @Test
    public void spadesLeadWhenNothingElseIsHeld() {
        List<Card> deck = new ArrayList<>();
        // Spades come first, so seat 0 is dealt all 13 spades and must be allowed to lead one.
        for (Suit suit : new Suit[]{Suit.Spades, Suit.Hearts, Suit.Diamonds, Suit.Clubs}) {
            deck.addAll(SpadesUtils.cardsWithSuit(suit));
        }
        SpadesHand hand = handAfterBids(deck, bid(3), bid(3), bid(3), bid(3));

        assertEquals(13, offered(hand).size());
    }

    /** A finished hand: the bids, then how many tricks each seat took. */
    private SpadesHand scoredHand(BidAction[] bids, int... tricks) {
        // The deck's order does not matter here, since no cards are played.
        SpadesHand hand = handAfterBids(SpadesUtils.spadesDeck(), bids);
        for (int seat = 0; seat < 4; seat++) {
            for (int i = 0; i < tricks[seat]; i++) {
                Trick trick = new Trick();
                trick.setWinner(players.get(seat));
                hand.getCompletedTricks().add(trick);
            }
        }
        return hand;
    }

    @Test
    public void handScores() {
        // Bid 7 and took 9: 70 and 2 bags. Nil made (+100) beside a bid of 3 that took 4: 131.
        SpadesScore first = new SpadesScore(scoredHand(new BidAction[]{bid(4), bid(0), bid(3), bid(3)}, 5, 0, 4, 4), null);
        assertEquals(72, first.totalPointsForTeam(players.get(0)));
        assertEquals(2, first.totalBagsForTeam(players.get(0)));
        assertEquals(131, first.totalPointsForTeam(players.get(1)));

        // Set: bid 9 and took 7. Blind nil lost (-200) beside a bid of 2 that took 5.
        SpadesScore set = new SpadesScore(scoredHand(new BidAction[]{bid(5), new BlindNilBidAction(), bid(4), bid(2)}, 3, 1, 4, 5), null);
        assertEquals(-90, set.totalPointsForTeam(players.get(0)));
        assertEquals(-176, set.totalPointsForTeam(players.get(1)));

        // Blind nil made is worth 200; nil lost costs 100, its trick counting toward the partner's bid.
        SpadesScore nil = new SpadesScore(scoredHand(new BidAction[]{new BlindNilBidAction(), bid(0), bid(6), bid(7)}, 0, 1, 6, 6), null);
        assertEquals(260, nil.totalPointsForTeam(players.get(0)));
        assertEquals(-30, nil.totalPointsForTeam(players.get(1)));

        // 2 bags carried and 9 more: the tenth bag costs 100 and ten bags go.
        SpadesScore second = new SpadesScore(scoredHand(new BidAction[]{bid(1), bid(1), bid(1), bid(1)}, 6, 1, 5, 1), first);
        assertEquals(29, second.handPointsForTeam(players.get(0)));
        assertEquals(72 + 29 - 100, second.totalPointsForTeam(players.get(0)));
        assertEquals(1, second.totalBagsForTeam(players.get(0)));
        assertEquals(131 + 20, second.totalPointsForTeam(players.get(1)));
    }

    /** Reads what a test put in. */
    static class MapCoder implements Coder {
        /**
         * Keys never put in decode to 0, false or null.
         */
        final Map<String, Object> values = new HashMap<>();

        public void encodeObject(String key, Object value) { values.put(key, value); }
        public void encodeInt(String key, int value) { values.put(key, value); }
        public void encodeBoolean(String key, boolean value) { values.put(key, value); }
        public void encodeFloat(String key, float value) { values.put(key, value); }
        public void encodeDouble(String key, double value) { values.put(key, value); }
        public void encodeEnum(String key, Enum<?> value) { values.put(key, value); }
        @SuppressWarnings("unchecked")
        public <T> T decodeObject(String key) { return (T) values.get(key); }
        /**
         * A score restored with only its totals reads zero for every other int field.
         */
        public int decodeInt(String key) { return (Integer) values.getOrDefault(key, 0); }
        public boolean decodeBoolean(String key) { return (Boolean) values.getOrDefault(key, false); }
        public float decodeFloat(String key) { return (Float) values.getOrDefault(key, 0f); }
        public double decodeDouble(String key) { return (Double) values.getOrDefault(key, 0.0); }
        @SuppressWarnings("unchecked")
        public <E> E decodeEnum(String key, Class<E> enumClass) { return (E) values.get(key); }
    }

    /** A restored 500-point game whose teams stand at the given totals. */
    private SpadesGame gameAt(int team1Points, int team2Points) {
        MapCoder scoreCoder = new MapCoder();
        scoreCoder.encodeObject("players", players);
        scoreCoder.encodeInt("teamTotalPoints0", team1Points);
        scoreCoder.encodeInt("teamTotalPoints1", team2Points);
        SpadesScore score = new SpadesScore();
        score.initializeWithCoder(scoreCoder);

        MapCoder gameCoder = new MapCoder();
        gameCoder.encodeObject("options", new SpadesGameOptions());
        gameCoder.encodeObject("players", players);
        gameCoder.encodeObject("currentScore", score);
        gameCoder.encodeObject("scoreHistory", Collections.singletonList(score));
        SpadesGame restored = new SpadesGame();
        restored.initializeWithCoder(gameCoder);
        return restored;
    }

    @Test
    public void gameEndsAtTheWinningScoreUnlessTied() {
        // 499 is short of 500; at 510 to 510 the teams are tied.
        assertFalse(gameAt(499, 480).isGameOver());
        assertFalse(gameAt(510, 510).isGameOver());

        SpadesGame won = gameAt(510, 480);
        assertTrue(won.isGameOver());
        // The winners are seats 0 and 2, team 1.
        assertEquals(Arrays.asList(players.get(0), players.get(2)), won.getWinningPlayers());
        // Exactly 500 reaches the winning score, so seat 3's team wins.
        assertTrue(gameAt(480, 500).playerDidWin(players.get(3)));
    }
}
