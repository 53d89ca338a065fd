package com.ixdaria.multiplayer.handler;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.MultiplayerActivityMonitorDelegate;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "player switched to ai" {position}: that seat's player left or lost the link, and the server plays the seat.
 */
public class PlayerSwitchedToAiMessageHandler extends MessageHandler {

    private MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate;

    public PlayerSwitchedToAiMessageHandler() {
        DependencyInjector.requestInjection(this, "MultiplayerActivityMonitorDelegate", "multiplayerActivityMonitorDelegate");
    }

    protected Player playerAt(GameMessage message) {
        CardGame<?, ?> game = multiplayerState.getGame();
        return game != null ? game.playerWithPosition(PlayerPosition.values()[message.getParameterJson().getInt("position")]) : null;
    }

    public void setMultiplayerActivityMonitorDelegate(MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate) {
        this.multiplayerActivityMonitorDelegate = multiplayerActivityMonitorDelegate;
    }

    @Override
    public void handle(GameMessage message) {
        Player player = playerAt(message);
        if (player != null) {
            player.setAi(true);
            if (multiplayerActivityMonitorDelegate != null) {
                multiplayerActivityMonitorDelegate.hideBootButtonForPlayer(player);
            }
            multiplayerUiDelegate.playerDisconnected(player);
        }
    }
}
