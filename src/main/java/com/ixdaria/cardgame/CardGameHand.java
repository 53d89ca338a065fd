/*
 * Abstract state of one deal, shared by each game's concrete hand: seats, per-seat hands, tricks,
 * deck and whose turn it is. Subclasses supply the rules through handOver, playAction,
 * continuePlay and the player lookups. This class encodes and decodes the shared fields through
 * the Coder. It asks the injector for a NotificationCenter on construction.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationCenterAware;

import java.util.List;

/**
 * One deal of a game: the seats in turn order, each seat's cards, and the tricks. turn and
 * trickFirstPlayer are indices into players.
 */
public abstract class CardGameHand<GameType extends CardGame, PlayerHandType extends PlayerHand> implements NotificationCenterAware, Codable {

    protected GameType game;
    protected List<Player> players;
    protected List<PlayerHandType> playerHands;
    protected List<Trick> completedTricks;
    protected Trick currentTrick;
    protected List<Card> deck;
    protected int turn;
    protected int trickFirstPlayer;
    /**
     * Not encoded, so a decoded hand gets it only from the injection request in its constructor.
     */
    protected NotificationCenter notificationCenter;

    public CardGameHand() {
        // Requested in the constructor, so every hand, new or decoded, asks the injector for its
        // notification center.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
    }

    public abstract boolean handOver();

    public abstract void playAction(Action action);

    /**
     * Asks the current player for its next action.
     */
    public abstract void continuePlay();

    public abstract Player getCurrentPlayer();

    public abstract Player getDealer();

    public abstract PlayerHandType handForPlayer(Player player);

    public abstract void setupContinuedGame();

    /**
     * The keys must match encodeWithCoder. The game is encoded too, since nothing else sets it on
     * a decoded hand.
     */
    public void initializeWithCoder(Coder coder) {
        game = coder.decodeObject("game");
        players = coder.decodeObject("players");
        playerHands = coder.decodeObject("playerHands");
        completedTricks = coder.decodeObject("completedTricks");
        currentTrick = coder.decodeObject("currentTrick");
        deck = coder.decodeObject("deck");
        turn = coder.decodeInt("turn");
        trickFirstPlayer = coder.decodeInt("trickFirstPlayer");
    }

    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("game", game);
        coder.encodeObject("players", players);
        coder.encodeObject("playerHands", playerHands);
        coder.encodeObject("completedTricks", completedTricks);
        coder.encodeObject("currentTrick", currentTrick);
        coder.encodeObject("deck", deck);
        coder.encodeInt("turn", turn);
        coder.encodeInt("trickFirstPlayer", trickFirstPlayer);
    }

    public GameType getGame() {
        return game;
    }

    /**
     * Returns the hand's own list, not a copy, so a caller that changes it changes the hand.
     */
    public List<Player> getPlayers() {
        return players;
    }

    /**
     * The hand's own list as well, in the same shape as players.
     */
    public List<PlayerHandType> getPlayerHands() {
        return playerHands;
    }

    public List<Trick> getCompletedTricks() {
        return completedTricks;
    }

    public Trick getCurrentTrick() {
        return currentTrick;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
