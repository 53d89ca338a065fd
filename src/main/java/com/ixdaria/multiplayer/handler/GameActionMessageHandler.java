package com.ixdaria.multiplayer.handler;

import com.ixdaria.games.state.PlayerPosition;
import com.galroren.json.JsonObject;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "game action" {position, action}: another seat's move (a person's or the server AI's).
 */
public class GameActionMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        JsonObject parameters = message.getParameterJson();
        multiplayerController.receivedGameAction(PlayerPosition.values()[parameters.getInt("position")], parameters.getJsonObject("action"));
    }
}
