/*
 * Makes the message's room current and puts each listed table into the state's room table map,
 * keyed by uuid, then posts the joined notification.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.RoomInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "room joined" {room, tables}: the room becomes current with its tables; posts "MultiplayerRoomJoinedNotification".
 */
public class RoomJoinedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        JsonObject parameters = message.getParameterJson();
        multiplayerState.setCurrentRoom(new RoomInfo(parameters.getJsonObject("room")));
        JsonArray tables = parameters.getJsonArray("tables");
        // The map isn't cleared here, so tables already in it stay, and a table with the same uuid
        // is overwritten.
        for (int i = 0; i < tables.length(); i++) {
            TableInfo table = new TableInfo(tables.getJsonObject(i));
            multiplayerState.getRoomTables().put(table.getUuid(), table);
        }
        notificationCenter.postNotification("MultiplayerRoomJoinedNotification", multiplayerState, null);
    }
}
