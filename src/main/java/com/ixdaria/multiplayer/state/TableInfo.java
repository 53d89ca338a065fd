/*
 * Parses a server table description into read-only fields and a list of PlayerInfo seats, using
 * defaults for missing keys. It also looks up a seat by position and finds this app's own seat.
 */
package com.ixdaria.multiplayer.state;

import com.ixdaria.games.state.PlayerPosition;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A table as the server describes it: {uuid, displayId, options, publicGame, matchmaking,
 * activeGame, visible, available, players: [PlayerInfo...]}.
 */
public class TableInfo {
    private final String uuid;
    private final int displayId;
    private final Map<String, Object> options;
    private final boolean publicGame;
    private final boolean matchmaking;
    private final boolean activeGame;
    private final boolean visible;
    private final boolean available;
    private final List<PlayerInfo> players = new ArrayList<>();

    /**
     * A missing displayId becomes 0, missing options an empty map, missing players an empty list,
     * and each missing flag false.
     */
    public TableInfo(JsonObject json) {
        uuid = json.getString("uuid");
        displayId = json.has("displayId") ? json.getInt("displayId") : 0;
        options = json.has("options") ? json.getJsonObject("options").toMap() : new java.util.HashMap<>();
        publicGame = flag(json, "publicGame");
        matchmaking = flag(json, "matchmaking");
        activeGame = flag(json, "activeGame");
        visible = flag(json, "visible");
        available = flag(json, "available");
        if (json.has("players")) {
            JsonArray array = json.getJsonArray("players");
            for (int i = 0; i < array.length(); i++) {
                players.add(new PlayerInfo(array.getJsonObject(i)));
            }
        }
    }

    /**
     * True only when the key is present and holds Boolean TRUE. A missing key, false, or a
     * non-boolean such as the string "true" all give false.
     */
    private static boolean flag(JsonObject json, String key) {
        return json.has(key) && Boolean.TRUE.equals(json.get(key));
    }

    /**
     * Returns the first player in list order seated at that position, or null when no player holds
     * it.
     */
    public PlayerInfo getPlayerForPosition(PlayerPosition position) {
        for (PlayerInfo player : players) {
            if (player.getPosition() == position) {
                return player;
            }
        }
        return null;
    }

    /**
     * Returns the first player whose isSelf matches this app's uuid, or null when this app has no
     * seat at the table.
     */
    public PlayerInfo getSelfPlayer() {
        for (PlayerInfo player : players) {
            if (player.isSelf()) {
                return player;
            }
        }
        return null;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Boxes the int, so the result is never null; a missing displayId reads as 0.
     */
    public Integer getDisplayId() {
        return displayId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public boolean isPublicGame() {
        return publicGame;
    }

    public boolean isMatchmaking() {
        return matchmaking;
    }

    public boolean isActiveGame() {
        return activeGame;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns the list field itself, so any change a caller makes alters this table's players.
     */
    public List<PlayerInfo> getPlayers() {
        return players;
    }
}
