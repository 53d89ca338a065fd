package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "game state" {game}: the whole game as it stands (joining a game in progress); it replaces this client's copy.
 */
public class GameStateMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        multiplayerController.startGame(message.getParameterJson().getJsonObject("game"));
    }
}
