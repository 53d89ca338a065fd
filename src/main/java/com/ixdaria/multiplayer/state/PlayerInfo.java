package com.ixdaria.multiplayer.state;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.games.state.PlayerPosition;
import com.galroren.json.JsonObject;

/**
 * A person (or the server's AI) in a seat of a table, as the server describes it:
 * {name, userId, clientUuid, position (PlayerPosition ordinal), rating, ai, readyToPlay, readyToAutoplay}.
 */
public class PlayerInfo {
    private final String name;
    private final long userId;
    private final String clientUuid;
    private final PlayerPosition position;
    private final int rating;
    private final boolean ai;
    private final boolean readyToPlay;
    private final boolean readyToAutoplay;

    public PlayerInfo(JsonObject json) {
        name = json.optString("name", "");
        userId = json.has("userId") ? json.getLong("userId") : 0;
        clientUuid = json.optString("clientUuid", null);
        position = PlayerPosition.values()[json.getInt("position")];
        rating = json.has("rating") ? json.getInt("rating") : 0;
        ai = Boolean.TRUE.equals(json.has("ai") ? json.get("ai") : null);
        readyToPlay = Boolean.TRUE.equals(json.has("readyToPlay") ? json.get("readyToPlay") : null);
        readyToAutoplay = Boolean.TRUE.equals(json.has("readyToAutoplay") ? json.get("readyToAutoplay") : null);
    }

    /**
     * True for this app's own seat: the server names each seat's client by its app uuid.
     */
    public boolean isSelf() {
        return clientUuid != null && clientUuid.equals(AndroidUtils.getAppUuid());
    }

    public String getName() {
        return name;
    }

    public long getUserId() {
        return userId;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public PlayerPosition getPosition() {
        return position;
    }

    public int getRating() {
        return rating;
    }

    public boolean isAi() {
        return ai;
    }

    public boolean isReadyToPlay() {
        return readyToPlay;
    }

    public boolean isReadyToAutoplay() {
        return readyToAutoplay;
    }
}
