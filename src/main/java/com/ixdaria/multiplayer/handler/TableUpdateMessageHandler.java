package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;

import java.util.List;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "table update" {table}: the current table is replaced (players who came are announced), a table of the room is updated in the room list ("MultiplayerRoomTablesUpdatedNotification").
 */
public class TableUpdateMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        TableInfo table = new TableInfo(message.getParameterJson().getJsonObject("table"));
        TableInfo currentTable = multiplayerState.getCurrentTable();
        if (currentTable != null && currentTable.getUuid().equals(table.getUuid())) {
            List<PlayerInfo> joined = PlayersUpdatedMessageHandler.newPlayers(currentTable.getPlayers(), table.getPlayers());
            multiplayerController.updateCurrentTable(table);
            if (!joined.isEmpty()) {
                multiplayerUiDelegate.playersJoinedGame(joined);
            }
        } else {
            multiplayerState.getRoomTables().put(table.getUuid(), table);
            notificationCenter.postNotification("MultiplayerRoomTablesUpdatedNotification", multiplayerState, null);
        }
    }
}
