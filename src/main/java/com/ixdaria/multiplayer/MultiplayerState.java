/*
 * Holds this client's view of multiplayer as plain fields that MultiplayerController and others
 * set and read; it sends nothing itself. Changing the room replaces the table map. Setting the
 * table refreshes the seated players and a per-seat record of the last player seen there, which
 * only clearing the table or reset() empties.
 */
package com.ixdaria.multiplayer;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.RoomInfo;
import com.ixdaria.multiplayer.state.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What this client knows of the multiplayer world: rooms and pools on offer, the room it is in,
 * its table and game. Registered as "MultiplayerState".
 */
public class MultiplayerState {
    private List<RoomInfo> rooms = new ArrayList<>();
    private List<RoomInfo> pools = new ArrayList<>();
    /**
     * This map is replaced by a new one, never cleared, on setCurrentRoom and reset. A map
     * obtained earlier from getRoomTables keeps its old contents.
     */
    private Map<String, TableInfo> roomTables = new HashMap<>();
    private RoomInfo currentRoom;
    private TableInfo currentTable;
    /**
     * Non-null means isMatchmaking is true. MultiplayerController.leaveTable sets it back to null.
     */
    private RoomInfo currentPool;
    /**
     * Set by MultiplayerController.joinTable and cleared by tableJoined or leaveTable.
     */
    private String awaitingJoinTableUuid;
    private CardGame<?, ?> game;
    private List<PlayerInfo> playerInfos = new ArrayList<>();
    /**
     * setPlayerInfos only adds or overwrites entries here. A player who left a seat stays recorded
     * under it while a table is still set.
     */
    private final Map<PlayerPosition, PlayerInfo> lastPlayerForPosition = new HashMap<>();
    private boolean playerDisconnected;

    public MultiplayerState() {
        DependencyInjector.registerObject(this, "MultiplayerState");
    }

    /**
     * Forgets the room, table and game (on leaving multiplayer).
     */
    public void reset() {
        // New collections are made instead of clearing, so lists handed out before are left as
        // they were.
        rooms = new ArrayList<>();
        pools = new ArrayList<>();
        roomTables = new HashMap<>();
        currentRoom = null;
        currentPool = null;
        awaitingJoinTableUuid = null;
        // Going through setCurrentTable also empties playerInfos and lastPlayerForPosition.
        setCurrentTable(null);
        game = null;
        playerDisconnected = false;
    }

    public boolean isMatchmaking() {
        // True either when waiting in a pool or when at a table that its TableInfo marks as
        // matchmaking.
        return currentPool != null || (currentTable != null && currentTable.isMatchmaking());
    }

    /**
     * The seat this client has at its table, or null.
     */
    public PlayerPosition getSelfPlayerPosition() {
        // Null when there is no table, or when the table has no self player.
        PlayerInfo self = currentTable != null ? currentTable.getSelfPlayer() : null;
        return self != null ? self.getPosition() : null;
    }

    public PlayerInfo getLastPlayerForPosition(PlayerPosition position) {
        // Null for a seat with no recorded player since the table was last cleared.
        return lastPlayerForPosition.get(position);
    }

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }

    public List<RoomInfo> getPools() {
        return pools;
    }

    public void setPools(List<RoomInfo> pools) {
        this.pools = pools;
    }

    /**
     * The tables of the current room, by uuid.
     */
    public Map<String, TableInfo> getRoomTables() {
        return roomTables;
    }

    public RoomInfo getCurrentRoom() {
        return currentRoom;
    }

    public void setCurrentRoom(RoomInfo currentRoom) {
        this.currentRoom = currentRoom;
        // Any call drops the previous room's tables, even one with the same room.
        this.roomTables = new HashMap<>();
    }

    public RoomInfo getCurrentPool() {
        return currentPool;
    }

    public void setCurrentPool(RoomInfo currentPool) {
        this.currentPool = currentPool;
    }

    public TableInfo getCurrentTable() {
        return currentTable;
    }

    /**
     * Also keeps the seated players, and remembers who last sat in each seat.
     */
    public void setCurrentTable(TableInfo currentTable) {
        this.currentTable = currentTable;
        if (currentTable != null) {
            // The table's player list is stored as given, and each entry is recorded under its
            // seat.
            setPlayerInfos(currentTable.getPlayers());
        } else {
            playerInfos = new ArrayList<>();
            // Clearing the table also forgets past seats, so the next table starts with no
            // history.
            lastPlayerForPosition.clear();
        }
    }

    public List<PlayerInfo> getPlayerInfos() {
        return playerInfos;
    }

    public void setPlayerInfos(List<PlayerInfo> playerInfos) {
        this.playerInfos = playerInfos;
        for (PlayerInfo playerInfo : playerInfos) {
            // A later entry for the same seat overwrites. If seat X held A and a new list puts B
            // there, lookups for X return B.
            lastPlayerForPosition.put(playerInfo.getPosition(), playerInfo);
        }
    }

    public String getAwaitingJoinTableUuid() {
        return awaitingJoinTableUuid;
    }

    public void setAwaitingJoinTableUuid(String awaitingJoinTableUuid) {
        this.awaitingJoinTableUuid = awaitingJoinTableUuid;
    }

    public CardGame<?, ?> getGame() {
        return game;
    }

    public void setGame(CardGame<?, ?> game) {
        // Set by MultiplayerController.startGame and cleared by endGame and reset.
        this.game = game;
    }

    public boolean isPlayerDisconnected() {
        return playerDisconnected;
    }

    public void setPlayerDisconnected(boolean playerDisconnected) {
        this.playerDisconnected = playerDisconnected;
    }
}
