/*
 * Plays one Spades hand: bidding from four seats, then 13 tricks, ending in a finished stage the
 * game checks through `handOver`. The game calls `startHand` once, then alternates `playAction`
 * with `continuePlay`; `continuePlay` builds the legal actions for the current seat and asks that
 * player to choose. Turn, trick leader, stage, spades-broken state and bids change only in
 * `playAction`. That method then posts action, turn and trick notifications so listeners can
 * follow the hand. Seats are indexed from the player to the dealer's left, so the dealer is last.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.PlayerHand;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.Trick;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.spades.action.PassAction;
import com.ixdaria.coding.Coder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesHand extends CardGameHand<SpadesGame, PlayerHand> {

    private static final Logger logger = LoggerFactory.getLogger("SpadesHand");

    /**
     * One bid per seat, added in turn order starting at seat 0, so a player's seat index is also
     * the index of their bid.
     */
    private List<BidAction> bidActions;

    private SpadesHandGameplayStage currentStage;
    private boolean spadesOpen;
    /**
     * True when the current bidder should first be offered blind nil or pass; false once they have
     * passed and must make an ordinary bid.
     */
    private boolean requestBlindNil;

    public SpadesHand() {
        super();
    }

    /**
     * Expects players in seat order with the dealer last, and a shuffled deck of at least 52
     * cards. Seat 0 acts first in bidding.
     */
    public SpadesHand(List<Player> players, SpadesGame game, List<Card> shuffledDeck) {
        super();

        this.game = game;
        this.turn = 0;

        this.players = players;
        this.completedTricks = new ArrayList<>();
        this.bidActions = new ArrayList<>();

        this.currentStage = SpadesHandGameplayStage.BidStage;
        this.spadesOpen = false;

        this.trickFirstPlayer = 0;
        this.currentTrick = new Trick();
        this.currentTrick.setLeadPlayer(this.players.get(this.trickFirstPlayer));

        // Copied so that dealing never depends on the caller's list.
        this.deck = new ArrayList<>(shuffledDeck);

        this.makeHands();
    }

    public void initializeWithCoder(Coder coder) {
        super.initializeWithCoder(coder);

        this.currentStage = coder.decodeEnum("currentStage", SpadesHandGameplayStage.class);
        // The stored key is "isSpadesOpen", not the field name; encode and decode must keep using
        // the same key.
        this.spadesOpen = coder.decodeBoolean("isSpadesOpen");
        this.requestBlindNil = coder.decodeBoolean("requestBlindNil");
        this.bidActions = coder.decodeObject("bidActions");
    }

    public void encodeWithCoder(Coder coder) {
        super.encodeWithCoder(coder);

        coder.encodeEnum("currentStage", this.currentStage);
        coder.encodeBoolean("isSpadesOpen", this.spadesOpen);
        coder.encodeBoolean("requestBlindNil", this.requestBlindNil);
        coder.encodeObject("bidActions", this.bidActions);
    }

    public void createDeck() {
        this.deck = SpadesUtils.spadesDeck();
    }

    /**
     * Deals 13 consecutive cards per seat from the deck.
     */
    private void makeHands() {
        this.playerHands = new ArrayList<>(4);

        for (int i = 0; i < 4; i++) {
            PlayerHand hand = new PlayerHand();
            hand.setPlayer(this.players.get(i));
            // Seat 2, for example, receives deck positions 26 through 38.
            hand.setInitialCards(this.deck.subList(i*13, (i+1) * 13));
            // Cards are removed from this copy during play, so the initial cards stay as dealt.
            hand.setCards(new ArrayList<>(hand.getInitialCards()));

            this.playerHands.add(hand);
        }
    }

    public void setCurrentTrick(Trick currentTrick) {
        this.currentTrick = currentTrick;
    }

    public boolean handOver() {
        return this.currentStage == SpadesHandGameplayStage.HandOverStage;
    }

    public boolean isHandDecided() {
        return false;
    }

    /**
     * Applies one action and moves the turn, stage and trick state forward. It then posts
     * notifications describing what changed. A pass does not move the turn; it only switches the
     * same bidder to an ordinary bid.
     */
    public void playAction(Action action) {
        final Player actionPlayer = this.getCurrentPlayer();

        SpadesHandGameplayStage stageAtActionTime = this.currentStage;
        boolean trickEnded = false;
        boolean trickStarted = false;
        Player trickWinner = null;

        if (action instanceof PassAction) {
            this.requestBlindNil = false;

        } else if (action instanceof BidAction) {
            // Resets the flag so the next bidder is again offered blind nil first. A blind-nil bid
            // is stored with the other bids.
            this.requestBlindNil = true;

            this.turn = (this.turn + 1) % this.players.size();
            this.bidActions.add((BidAction)action);

            if (this.bidActions.size() == 4) {
                // The turn started at 0 and moved once per bid, so after four bids it is back at 0
                // and the seat left of the dealer leads.
                this.trickFirstPlayer = this.turn;
                this.currentStage = SpadesHandGameplayStage.PlayCardsStage;

                trickStarted = true;
            }

        } else if (action instanceof PlayCardAction) {
            PlayCardAction pca = (PlayCardAction)action;
            Card card = pca.getCard();
            this.currentTrick.addCard(card);

            PlayerHand hand = this.handForPlayer(this.players.get(this.turn));
            hand.getCards().remove(card);

            this.turn = (this.turn + 1) % this.players.size();

            // The first spade played in the hand opens spades; the notification is posted only
            // once.
            if ((card.getSuit() == Suit.Spades) && !this.spadesOpen) {
                notificationCenter.postNotification("SpadesWasBrokenNotification", this.game, null);
                this.spadesOpen = true;
            }

            // Cards were added in play order, so card i came from the seat i places after the
            // leader. The winner is found by comparing each card with the best so far.
            if (this.currentTrick.getCards().size() == this.players.size()) {
                Card bestCard = this.currentTrick.getCards().get(0);
                int bestCardIndex = 0;

                for (int i = 1; i < this.players.size(); i++) {
                    Card nextCard = this.currentTrick.getCards().get(i);
                    if (SpadesUtils.cardBeatsCard(nextCard, bestCard)) {
                        bestCard = nextCard;
                        bestCardIndex = i;
                    }
                }

                // With the leader at seat 2 and the best card at position 3, the winner is seat
                // (2+3)%4 = 1.
                int winningPlayerIndex = (this.trickFirstPlayer + bestCardIndex) % this.players.size();
                trickWinner = this.players.get(winningPlayerIndex);
                this.currentTrick.setWinner(trickWinner);

                this.completedTricks.add(this.currentTrick);

                logger.debug("{} wins trick", trickWinner.getName());

                // The trick winner leads the next trick.
                this.turn = winningPlayerIndex;
                this.trickFirstPlayer = this.turn;
                this.currentTrick = new Trick();
                this.currentTrick.setLeadPlayer(this.players.get(this.trickFirstPlayer));

                // After 13 tricks every card has been played and the hand is over.
                if (this.completedTricks.size() >= 13) {
                    this.currentStage = SpadesHandGameplayStage.HandOverStage;

                } else {
                    trickStarted = true;
                }

                trickEnded = true;
            }
        }

        // The seat now due to act; comparing it with the actor shows whether the turn moved.
        final Player newPlayer = this.getCurrentPlayer();
        // Listeners get the stage from before this action, so the final bid still reports
        // BidStage.
        // Even if we advanced the hand stage, still notify on the last one. We use this to update the UI.
        // We may want to disable uses interactions based on the stage.
        final Map<String, Object> actionNotificationInfo = new HashMap<String, Object>() {
            {
                put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                put(CardGameNotifications.UserInfoPlayerKey, actionPlayer);
                put(CardGameNotifications.UserInfoPlayerActionKey, action);
            }
        };

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.putAll(actionNotificationInfo);
        userInfo.put(CardGameNotifications.UserInfoHandStageKey, stageAtActionTime.intValue());

        this.notificationCenter.postNotification("PlayerDidTakeActionNotification", this.game, userInfo);

        // Passes post only the action notification; turn and trick notifications follow only bids
        // and card plays.
        if ((action instanceof PlayCardAction) || (action instanceof BidAction)) {
            // Posted when the turn moved to another seat, or when a trick ended, even if its
            // winner was the actor.
            if (trickEnded || !actionPlayer.equals(newPlayer)) {
                // Only fire this notification when required.
                // - trick ended, which always advances the current player to the best card winner
                // - OR, when the action player isn't the current player
                this.notificationCenter.postNotification("PlayerTurnDidEndNotification", this.game, new HashMap<String, Object>() {
                    {
                        put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                        put(CardGameNotifications.UserInfoPlayerKey, actionPlayer);
                    }
                });
            }

            if (trickEnded) {
                final Player finalTrickWinner = trickWinner;
                this.notificationCenter.postNotification("TrickDidEndNotification", this.game, new HashMap<String, Object>() {
                    {
                        put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                        put(CardGameNotifications.UserInfoTrickWinnerKey, finalTrickWinner);
                        put(CardGameNotifications.UserInfoTrickKey, SpadesHand.this.completedTricks.get(SpadesHand.this.completedTricks.size()-1));
                        // For example, after the fifth completed trick this reports 8 tricks left.
                        put(CardGameNotifications.UserInfoTricksLeftInHandKey, 13 - SpadesHand.this.completedTricks.size());
                    }
                });
            }

            if (trickStarted) {
                this.notificationCenter.postNotification("TrickDidStartNotification", this.game, new HashMap<String, Object>() {
                    {
                        put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                    }
                });
            }

            // No new turn starts once the hand is over.
            if (!this.handOver()) {
                // If no trick event, and the action player is now the current player, the turn didn't end
                // and then start again.
                if (!actionPlayer.equals(newPlayer) || trickEnded) {
                    this.notificationCenter.postNotification("PlayerTurnDidStartNotification", this.game, new HashMap<String, Object>() {
                        {
                            put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                            put(CardGameNotifications.UserInfoPlayerKey, newPlayer);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the legal actions for the current seat, asks that player to choose, then announces
     * the request. Nothing is asked once the hand is over.
     */
    public void continuePlay() {
        if (this.currentStage == SpadesHandGameplayStage.BidStage) {
            List<Action> possibleActions = new ArrayList<>();

            // A bidder is first offered blind nil or pass if the table allows blind nil. After
            // passing, they are offered an ordinary bid.
            if (this.game.getOptions().isAllowBlindNil() && this.requestBlindNil) {
                possibleActions.add(new BlindNilBidAction());
                possibleActions.add(new PassAction());

            } else {
                possibleActions.add(new BidAction());
            }

            Player p = this.getCurrentPlayer();
            p.makePlayInGame(this.game, possibleActions);

            this.notificationCenter.postNotification("PlayerDidReceiveActionRequestNotification", this.game, new HashMap<String, Object>() {
                {
                    put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                    put(CardGameNotifications.UserInfoPlayerKey, p);
                }
            });

        } else if (this.currentStage == SpadesHandGameplayStage.PlayCardsStage) {
            List<Action> possibleActions = new ArrayList<>();
            PlayerHand hand = this.handForPlayer(this.players.get(this.turn));

            // When following, only cards of the led suit are allowed.
            if (this.currentTrick.getCards().size() > 0) {
                Card trickCard = this.currentTrick.getCards().get(0);
                Suit trickSuit = trickCard.getSuit();

                for (int cardIndex = 0; cardIndex < hand.getCards().size(); cardIndex++) {
                    Card card = hand.getCards().get(cardIndex);
                    if (card.getSuit() == trickSuit) {
                        possibleActions.add(new PlayCardAction(card));
                    }
                }

            } else {
                for (int cardIndex = 0; cardIndex < hand.getCards().size(); cardIndex++) {
                    Card card = hand.getCards().get(cardIndex);
                    // A trick cannot be led with a spade until spades have been played.
                    if ((card.getSuit() == Suit.Spades) && !this.spadesOpen) {
                        // Spades is not open yet, can't lead a trick with this...
                        continue;
                    }

                    possibleActions.add(new PlayCardAction(card));
                }
            }

            // When the restricted list is empty, any card in hand is allowed. This covers a player
            // void in the led suit, or a player leading with only spades before spades are open.
            if (possibleActions.size() == 0) {
                // No restricted play is possible, so any card may be played
                for (int cardIndex = 0; cardIndex < hand.getCards().size(); cardIndex++) {
                    Card card = hand.getCards().get(cardIndex);
                    possibleActions.add(new PlayCardAction(card));
                }
            }

            Player p = this.getCurrentPlayer();
            p.makePlayInGame(this.game, possibleActions);

            this.notificationCenter.postNotification("PlayerDidReceiveActionRequestNotification", this.game, new HashMap<String, Object>() {
                {
                    put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                    put(CardGameNotifications.UserInfoPlayerKey, p);
                }
            });
        }
    }

    public Player getCurrentPlayer() {
        return this.players.get(this.turn);
    }

    /**
     * The dealer is always last in this hand's seat order.
     */
    public Player getDealer() {
        return this.players.get(3);
    }

    public PlayerHand handForPlayer(Player player) {
        return this.playerHands.get(this.players.indexOf(player));
    }

    public void setupContinuedGame() {
        // Nothing
    }

    public void startHand() {
        // The first bidder is offered blind nil, and their turn is announced before any action is
        // requested.
        this.requestBlindNil = true;

        this.notificationCenter.postNotification("PlayerTurnDidStartNotification", this.game, new HashMap<String, Object>() {
            {
                put(CardGameNotifications.UserInfoHandKey, SpadesHand.this);
                put(CardGameNotifications.UserInfoPlayerKey, SpadesHand.this.getCurrentPlayer());
            }
        });

        this.continuePlay();
    }

    /**
     * Returns -1 when the player has not bid yet.
     */
    public int getBidCountForPlayer(Player player) {
        int index = this.players.indexOf(player);

        if (this.bidActions.size() > index) {
            BidAction action = this.bidActions.get(index);
            return action.getBidAmount();
        }

        return -1;
    }

    public boolean didBidBlindNil(Player player) {
        int index = this.players.indexOf(player);

        if (this.bidActions.size() > index) {
            BidAction action = this.bidActions.get(index);
            return action instanceof BlindNilBidAction;
        }

        return false;
    }

    public int getTotalTricksCount() {
        return 13;
    }

    /**
     * Winners are compared by reference, so the same `Player` instances must be used throughout
     * the hand.
     */
    public int getTricksWonCountForPlayer(Player player) {
        int count = 0;

        for (Trick aTrick : this.completedTricks) {
            if (aTrick.getWinner() == player) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns null when the player has not bid yet.
     */
    public BidAction bidActionForPlayer(Player p) {
        int index = this.players.indexOf(p);
        if (index < this.bidActions.size()) {
            return this.bidActions.get(index);
        }

        return null;
    }

    public List<BidAction> getBidActions() {
        return bidActions;
    }

    public void setBidActions(List<BidAction> bidActions) {
        this.bidActions = bidActions;
    }

    public SpadesHandGameplayStage getCurrentStage() {
        return currentStage;
    }

    public boolean isSpadesOpen() {
        return spadesOpen;
    }

    public boolean isAutoplayable() {
        return false;
    }

    public boolean isRequestBlindNil() {
        return requestBlindNil;
    }
}
