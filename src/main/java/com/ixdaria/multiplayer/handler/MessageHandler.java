/*
 * Base of the per-message handlers. Its constructor asks the DependencyInjector for the shared
 * collaborators by registered name, so every subclass sees the UI delegate, state, controller,
 * both server connections and the notification center through protected fields. Subclasses
 * implement handle() and may override handleMessagesInBackground() to return true. playerAt turns
 * a message's seat index into the current game's player.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.GameMessage;
import com.ixdaria.multiplayer.MessageUtils;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.ServerConnection;
import com.ixdaria.notification.NotificationCenter;

/**
 * Handles one kind of server message, on the main looper. Handlers that don't run in the
 * background wait while no activity is shown (DelegatingMessageHandler queues them).
 */
public abstract class MessageHandler {
    /**
     * Protected so that subclasses use them directly. Each is filled by injection or by its setter
     * below.
     */
    protected MultiplayerUiDelegate<?> multiplayerUiDelegate;
    protected MultiplayerState multiplayerState;
    protected MultiplayerController<?> multiplayerController;
    protected MessageUtils messageUtils;
    protected ServerConnection roomServerConnection;
    protected ServerConnection gameServerConnection;
    protected Analytics analytics;
    protected NotificationCenter notificationCenter;

    /**
     * Subclass constructors run after this one, so their own extra requests, as in
     * BootAvailableMessageHandler, are made after these.
     */
    public MessageHandler() {
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUiDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MessageUtils", "messageUtils");
        DependencyInjector.requestInjection(this, "RoomServerConnection", "roomServerConnection");
        DependencyInjector.requestInjection(this, "GameServerConnection", "gameServerConnection");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
    }

    /**
     * False by default, so the handler waits while no activity is shown. The heartbeat and push
     * notification handlers return true.
     */
    public boolean handleMessagesInBackground() {
        return false;
    }

    public abstract void handle(GameMessage message);

    /**
     * The player of the current game in the message's "position", or null without a game.
     */
    protected Player playerAt(GameMessage message) {
        CardGame<?, ?> game = multiplayerState.getGame();
        // position is an index into PlayerPosition.values(), for example 2 picks the third
        // constant. Without a game the result is null and position isn't read.
        return game != null ? game.playerWithPosition(PlayerPosition.values()[message.getParameterJson().getInt("position")]) : null;
    }

    public void setMultiplayerUiDelegate(MultiplayerUiDelegate<?> multiplayerUiDelegate) {
        this.multiplayerUiDelegate = multiplayerUiDelegate;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMessageUtils(MessageUtils messageUtils) {
        this.messageUtils = messageUtils;
    }

    public void setRoomServerConnection(ServerConnection roomServerConnection) {
        this.roomServerConnection = roomServerConnection;
    }

    public void setGameServerConnection(ServerConnection gameServerConnection) {
        this.gameServerConnection = gameServerConnection;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
