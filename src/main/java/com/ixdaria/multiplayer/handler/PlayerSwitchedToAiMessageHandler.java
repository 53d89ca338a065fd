package com.ixdaria.multiplayer.handler;

import com.ixdaria.cardgame.Player;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "player switched to ai" {position}: that seat's player left or lost the link, and the server plays the seat,
 * as for a booted player; the UI is told of the disconnect.
 */
public class PlayerSwitchedToAiMessageHandler extends PlayerBootedMessageHandler {

    @Override
    public void handle(GameMessage message) {
        super.handle(message);
        Player player = playerAt(message);
        if (player != null) {
            multiplayerUiDelegate.playerDisconnected(player);
        }
    }
}
