package com.ixdaria.multiplayer.ui;

import com.ixdaria.accountclient.model.FriendInfo;

import java.util.Map;

/**
 * A friend with what the room server says of it: {online, atTable, roomUniqueId, tableUuid}
 * (null when the server didn't answer for it: offline). Online friends sort first, then by name.
 */
public class MultiplayerFriendStatus implements Comparable<MultiplayerFriendStatus> {
    private final FriendInfo friendInfo;
    private final boolean online;
    private final boolean atTable;
    private final String roomUniqueId;
    private final String tableUuid;

    public MultiplayerFriendStatus(FriendInfo friendInfo, Map<String, Object> userInfo) {
        this.friendInfo = friendInfo;
        this.online = userInfo != null && Boolean.TRUE.equals(userInfo.get("online"));
        this.atTable = online && Boolean.TRUE.equals(userInfo.get("atTable"));
        this.roomUniqueId = userInfo != null ? (String) userInfo.get("roomUniqueId") : null;
        this.tableUuid = userInfo != null ? (String) userInfo.get("tableUuid") : null;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public String getName() {
        return friendInfo.getDisplayName();
    }

    public String getStatus() {
        if (!online) {
            return "Offline";
        }
        return atTable ? "At a table" : "Online";
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isAtTable() {
        return atTable;
    }

    /**
     * At a table of a room, which can be joined (a matchmade table has no room).
     */
    public boolean isJoinable() {
        return atTable && roomUniqueId != null && tableUuid != null;
    }

    public String getRoomUniqueId() {
        return roomUniqueId;
    }

    public String getTableUuid() {
        return tableUuid;
    }

    @Override
    public int compareTo(MultiplayerFriendStatus other) {
        if (online != other.online) {
            return online ? -1 : 1;
        }
        return friendInfo.compareTo(other.friendInfo);
    }
}
