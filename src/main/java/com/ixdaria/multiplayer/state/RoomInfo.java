package com.ixdaria.multiplayer.state;

import com.galroren.json.JsonObject;

/**
 * A room (or a matchmaking pool) as the server lists it: {uniqueId, name, playerCount, options}.
 */
public class RoomInfo {
    private final String uniqueId;
    private final String name;
    private final int playerCount;
    private final JsonObject json;

    public RoomInfo(JsonObject json) {
        this.json = json;
        uniqueId = json.getString("uniqueId");
        name = json.optString("name", "");
        playerCount = json.has("playerCount") ? json.getInt("playerCount") : 0;
    }

    /**
     * The description as the server sent it; joinPool sends a pool's back.
     */
    public java.util.Map<String, Object> toMap() {
        return json.toMap();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public int getPlayerCount() {
        return playerCount;
    }
}
