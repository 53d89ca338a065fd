package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.TableInfo;
import com.galroren.json.JsonObject;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "table joined" {table, gameServerHost, gameServerPort}: this client sits at the table, run by that game server.
 */
public class TableJoinedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        JsonObject parameters = message.getParameterJson();
        multiplayerState.setCurrentPool(null);
        multiplayerController.tableJoined(new TableInfo(parameters.getJsonObject("table")), parameters.getString("gameServerHost"), parameters.getInt("gameServerPort"));
    }
}
