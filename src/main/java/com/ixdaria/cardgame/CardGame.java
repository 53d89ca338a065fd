/*
 * Generic base for a card game that holds the current hand, options, players and dealer, leaving
 * deck creation, rules, scoring and action handling to subclasses. startGame announces the game
 * through the notification center. startNewHand either hands deck preparation to a delegate or
 * builds, shuffles and deals a fresh deck itself. The hand, options, multiplayer flag, players and
 * dealer are written and read through a Coder under fixed keys; the delegate and notification
 * center are not part of that encoded state.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationCenterAware;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CardGame<HandType extends CardGameHand, OptionsType extends CardGameOptions> implements NotificationCenterAware, Codable {

    private static final Logger logger = LoggerFactory.getLogger("CardGame");

    /**
     * The generic parameters tie the hand and options types to each concrete game, so
     * getCurrentHand and getOptions need no casts.
     */
    protected HandType currentHand;
    protected OptionsType options;
    protected List<Player> players;
    protected Player dealer;
    protected CardGameDelegate cardGameDelegate;
    protected NotificationCenter notificationCenter;
    protected boolean multiplayer;

    public abstract List<Card> createDeck();

    public abstract boolean isGameOver();

    public abstract boolean playerDidWin(Player player);

    public abstract int scoreForPlayer(Player player);

    public abstract void startNewHandWithShuffledDeck(List<Card> shuffledDeck);

    /**
     * Chains to the no-argument constructor so the injection request is made on both construction
     * paths.
     */
    public CardGame(List<Player> players, OptionsType options) {
        this();

        this.players = players;
        this.options = options;
    }

    public CardGame() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
    }

    public void startGame() {
        logger.trace(this.getClass().getSimpleName() + ".Started");

        // Dereferences notificationCenter, so it must be set before the game is started.
        notificationCenter.postNotification("GameDidStartNotification", this, null);
    }

    public abstract void playAction(Action action);

    /**
     * Empty hook; subclasses that need to resume play override it.
     */
    public void continueGame() {}

    protected void startNewHand() {
        // With a delegate set, this method neither builds nor deals a deck; the delegate receives
        // the game instead. Without one, a new deck from createDeck is shuffled in place and
        // passed to startNewHandWithShuffledDeck.
        if (cardGameDelegate != null) {
            cardGameDelegate.prepareDeckForNewHandInGame(this);
        } else {
            List<Card> deck = createDeck();
            CardGameUtils.shuffleDeck(deck);

            startNewHandWithShuffledDeck(deck);
        }
    }

    /**
     * Linear scan that returns the first player at the given position, or null if there is none;
     * players must have been set first.
     */
    public Player playerWithPosition(PlayerPosition position) {
        for (Player player : players) {
            if (player.getPosition() == position) {
                return player;
            }
        }

        return null;
    }

    public HandType getCurrentHand() {
        return currentHand;
    }

    public void setCurrentHand(HandType hand) {
        this.currentHand = hand;
    }

    public OptionsType getOptions() {
        return options;
    }

    public void setOptions(OptionsType options) {
        this.options = options;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public Player getDealer() {
        return dealer;
    }

    public void setDealer(Player dealer) {
        this.dealer = dealer;
    }

    public void setCardGameDelegate(CardGameDelegate cardGameDelegate) {
        this.cardGameDelegate = cardGameDelegate;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public boolean isMultiplayer() {
        // The debug flag overrides the result but never changes the stored field, so
        // encodeWithCoder still writes the real setting.
        if (CardGameDebugConstants.ForceMultiplayerUI) {
            return true;
        }

        return multiplayer;
    }

    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }

    public void initializeWithCoder(Coder coder) {
        // Keys must match those written in encodeWithCoder.
        currentHand = coder.decodeObject("currentHand");
        options = coder.decodeObject("options");
        multiplayer = coder.decodeBoolean("multiplayer");
        players = coder.decodeObject("players");
        dealer = coder.decodeObject("dealer");
    }

    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("currentHand", currentHand);
        coder.encodeObject("options", options);
        coder.encodeBoolean("multiplayer", multiplayer);
        coder.encodeObject("players", players);
        coder.encodeObject("dealer", dealer);
    }
}
