package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "start game" {game}: the server's new game at this table starts here too.
 */
public class StartGameMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        multiplayerController.startGame(message.getParameterJson().getJsonObject("game"));
    }
}
