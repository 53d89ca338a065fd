package com.ixdaria.multiplayer.handler;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.MultiplayerActivityMonitorDelegate;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "player booted" {position}: that seat's player was booted (the server plays it now); its boot button goes.
 */
public class PlayerBootedMessageHandler extends MessageHandler {

    private MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate;

    public PlayerBootedMessageHandler() {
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
        }
    }
}
