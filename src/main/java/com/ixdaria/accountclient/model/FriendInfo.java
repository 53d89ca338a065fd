package com.ixdaria.accountclient.model;

import java.util.Map;

/**
 * A friend of the current user: {userId, displayName, [serviceUserName]} (its name with the
 * sign-in service, when it shares it).
 */
public class FriendInfo implements Comparable<FriendInfo> {
    private final long userId;
    private final String displayName;
    private final String serviceUserName;

    public FriendInfo(Map<String, Object> json) {
        userId = ((Number) json.get("userId")).longValue();
        displayName = (String) json.get("displayName");
        serviceUserName = (String) json.get("serviceUserName");
    }

    public long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServiceUserName() {
        return serviceUserName;
    }

    @Override
    public int compareTo(FriendInfo other) {
        return String.CASE_INSENSITIVE_ORDER.compare(displayName, other.displayName);
    }
}
