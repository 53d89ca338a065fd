package com.ixdaria.accountclient.model;

import java.util.Map;

/**
 * A friend of the current user: {userId, displayName}.
 */
public class FriendInfo implements Comparable<FriendInfo> {
    private final long userId;
    private final String displayName;

    public FriendInfo(Map<String, Object> json) {
        userId = ((Number) json.get("userId")).longValue();
        displayName = (String) json.get("displayName");
    }

    public long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int compareTo(FriendInfo other) {
        return String.CASE_INSENSITIVE_ORDER.compare(displayName, other.displayName);
    }
}
