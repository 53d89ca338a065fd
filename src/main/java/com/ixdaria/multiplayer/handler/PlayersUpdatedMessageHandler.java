/*
 * Rebuilds the table's player list from the message and compares it with the stored list to find
 * newcomers. It then stores the new list, tells the UI about any newcomers and posts the update
 * notification.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.PlayerInfo;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "update players" {tableUuid, players}: the players at this client's table changed; newcomers are announced and "MultiplayerGamePlayersUpdatedNotification" is posted.
 */
public class PlayersUpdatedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        JsonObject parameters = message.getParameterJson();
        // Ignored when no table is current, or when the message names another table. The null
        // default means a message without tableUuid never matches.
        if (multiplayerState.getCurrentTable() == null || !multiplayerState.getCurrentTable().getUuid().equals(parameters.optString("tableUuid", null))) {
            return;
        }
        List<PlayerInfo> players = new ArrayList<>();
        JsonArray array = parameters.getJsonArray("players");
        for (int i = 0; i < array.length(); i++) {
            players.add(new PlayerInfo(array.getJsonObject(i)));
        }
        // Computed from the old list before setPlayerInfos replaces it. Swapping the two calls
        // would make every player look known.
        List<PlayerInfo> joined = newPlayers(multiplayerState.getPlayerInfos(), players);
        multiplayerState.setPlayerInfos(players);
        if (!joined.isEmpty()) {
            multiplayerUiDelegate.playersJoinedGame(joined);
        }
        notificationCenter.postNotification("MultiplayerGamePlayersUpdatedNotification", multiplayerState, null);
    }

    /**
     * The people (not the server's AI) in players whose client wasn't in before.
     */
    static List<PlayerInfo> newPlayers(List<PlayerInfo> before, List<PlayerInfo> players) {
        List<PlayerInfo> joined = new ArrayList<>();
        for (PlayerInfo player : players) {
            boolean known = false;
            for (PlayerInfo old : before) {
                // A null client uuid never matches, so that player counts as new unless it is AI
                // or self. Example: before holds A and B and players holds A and C, so only C is
                // returned, if C is a person and not this client.
                known |= player.getClientUuid() != null && player.getClientUuid().equals(old.getClientUuid());
            }
            if (!known && !player.isAi() && !player.isSelf()) {
                joined.add(player);
            }
        }
        return joined;
    }
}
