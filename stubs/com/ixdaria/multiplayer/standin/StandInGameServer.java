// Stand-in for the room and game servers (not rebuilt): speaks the client's game protocol over TCP
// on loopback. Both server roles share one port; a client's second connection (joined as
// "GameServer") carries its table's messages. Rooms and matchmaking pools are fixed; tables,
// seats, chat, friend statuses, invitations and boots are handled here, and each table's game is
// dealt and its empty seats played by StandInTable.
package com.ixdaria.multiplayer.standin;

import com.ixdaria.multiplayer.GameMessage;
import com.ixdaria.multiplayer.standin.StandInAccounts.Account;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInGameServer {
    public static final int ProtocolVersion = 3;

    /** A client's link (its room or game connection). */
    class Connection {
        final Socket socket;
        final DataOutputStream out;
        Session session;
        boolean gameConnection;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void send(GameMessage message) {
            synchronized (out) {
                try {
                    message.writeTo(out);
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A signed-in client: its account, connections and place. */
    class Session {
        final String clientUuid;
        final Account account;
        Connection room;
        Connection game;
        Map<String, Object> currentRoom;
        StandInTable table;

        Session(String clientUuid, Account account) {
            this.clientUuid = clientUuid;
            this.account = account;
        }

        /** Table messages go over the game connection once there is one. */
        void send(GameMessage message, boolean tableMessage) {
            Connection connection = tableMessage && game != null ? game : room;
            if (connection != null) {
                connection.send(message);
            }
        }
    }

    private final StandInAccounts accounts;
    private final String instanceUuid = UUID.randomUUID().toString();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, StandInTable> tables = new LinkedHashMap<>();
    private final List<Map<String, Object>> rooms = new ArrayList<>();
    private final List<Map<String, Object>> pools = new ArrayList<>();
    private ServerSocket serverSocket;
    private int nextDisplayId = 1;

    /** Tests may shorten these. */
    public volatile int minProtocolVersion = 1;
    public volatile long bootTimeoutMillis = 60000;

    public StandInGameServer(StandInAccounts accounts) {
        this.accounts = accounts;
        rooms.add(room("lobby", "Lobby"));
        rooms.add(room("casual", "Casual Room"));
        Map<String, Object> pool = room("quick500", "Quick Game");
        pool.put("options", new HashMap<>(Map.of("winningScore", 500, "allowBlindNil", 1, "rated", 0)));
        pools.add(pool);
    }

    private static Map<String, Object> room(String uniqueId, String name) {
        Map<String, Object> room = new HashMap<>();
        room.put("uniqueId", uniqueId);
        room.put("name", name);
        return room;
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(StandInServer.Host));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Connection connection = new Connection(socket);
                    Thread reader = new Thread(() -> read(connection), "StandInConnection");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "StandInAcceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.room != null) {
                session.room.close();
            }
            if (session.game != null) {
                session.game.close();
            }
        }
        for (StandInTable table : tables.values()) {
            table.stop();
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized Session getSession(String clientUuid) {
        return sessions.get(clientUuid);
    }

    /**
     * Cuts a client's room connection, as a lost network would.
     */
    public synchronized void dropClient(String clientUuid) {
        Session session = sessions.get(clientUuid);
        if (session != null && session.room != null) {
            session.room.close();
        }
    }

    public synchronized long getUserId(String clientUuid) {
        Session session = sessions.get(clientUuid);
        return session != null ? session.account.userId : 0;
    }

    public synchronized List<StandInTable> getTables() {
        return new ArrayList<>(tables.values());
    }

    private void read(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.socket.getInputStream()));
            while (true) {
                GameMessage message = GameMessage.readFrom(in);
                synchronized (this) {
                    handle(connection, message);
                }
            }
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                closed(connection);
            }
        }
    }

    private void handle(Connection connection, GameMessage message) {
        JsonObject parameters = message.getParameterJson();
        if (message.getName().equals("join")) {
            join(connection, parameters);
            return;
        }
        Session session = connection.session;
        if (session == null) {
            return;
        }
        switch (message.getName()) {
            case "join room": {
                Map<String, Object> room = find(rooms, parameters.getString("roomUniqueId"));
                session.currentRoom = room;
                JsonArray roomTables = new JsonArray();
                for (StandInTable table : tables.values()) {
                    if (table.room == room) {
                        roomTables.add(table.toJson());
                    }
                }
                session.send(new GameMessage("room joined", new JsonObject().put("room", room).put("tables", roomTables)), false);
                break;
            }
            case "create table": {
                Map<String, Object> options = parameters.getJsonObject("options").toMap();
                Object score = options.get("winningScore");
                if (!(score instanceof Number) || !List.of(250, 500, 750).contains(((Number) score).intValue())) {
                    session.send(new GameMessage("table join failed", new JsonObject().put("userMessage", "These game options aren't supported.")), false);
                    break;
                }
                StandInTable table = new StandInTable(this, UUID.randomUUID().toString(), nextDisplayId++, session.currentRoom, options, false);
                table.publicGame = Boolean.TRUE.equals(parameters.has("publicGame") ? parameters.get("publicGame") : null);
                tables.put(table.uuid, table);
                seat(session, table);
                break;
            }
            case "join table": {
                StandInTable table = tables.get(parameters.getString("tableUuid"));
                if (table == null || table.freePosition() < 0 || table.hasPlayer(session.clientUuid)) {
                    session.send(new GameMessage("table join failed", new JsonObject().put("tableUuid", parameters.getString("tableUuid")).put("userMessage", table == null ? "That table is gone." : "That table is full.")), false);
                } else {
                    seat(session, table);
                }
                break;
            }
            case "join pool": {
                Map<String, Object> pool = find(pools, parameters.getString("poolUniqueId"));
                if (pool == null) {
                    session.send(new GameMessage("pool join failed", new JsonObject().put("userMessage", "That pool is closed.")), false);
                    break;
                }
                session.send(new GameMessage("pool joined", new JsonObject().put("pool", pool)), false);
                StandInTable table = null;
                for (StandInTable candidate : tables.values()) {
                    if (candidate.pool == pool && !candidate.isGameActive() && candidate.freePosition() >= 0) {
                        table = candidate;
                    }
                }
                if (table == null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> options = new HashMap<>((Map<String, Object>) pool.get("options"));
                    table = new StandInTable(this, UUID.randomUUID().toString(), nextDisplayId++, null, options, true);
                    table.pool = pool;
                    tables.put(table.uuid, table);
                }
                seat(session, table);
                table.setReady(session, true);
                break;
            }
            case "friend statuses":
                friendStatuses(session, parameters.getJsonArray("userIds"));
                break;
            case "invite friends":
                invite(session, parameters);
                break;
            case "heartbeat":
                break;
            default:
                // A game connection of a table the client has since left carries nothing more.
                if (session.table != null && (!connection.gameConnection || connection == session.game)) {
                    session.table.handle(session, message);
                }
        }
    }

    private void join(Connection connection, JsonObject parameters) {
        String serverType = parameters.getString("serverType");
        Account account = accounts.authenticate(parameters.has("userId") ? parameters.getLong("userId") : 0, parameters.optString("authToken", ""));
        JsonObject answer = new JsonObject().put("serverType", serverType);
        if (parameters.getInt("protocolVersion") < minProtocolVersion) {
            answer.put("type", "joinServerRejected").put("title", "Update Required").put("suggestedAction", "upgrade")
                    .put("userMessage", "Please update to the latest version to play multiplayer.");
        } else if (account == null) {
            answer.put("type", "joinServerRejected").put("userMessage", "Please sign in again.");
        } else {
            String clientUuid = parameters.getString("clientUuid");
            Session session = sessions.get(clientUuid);
            if (session == null || session.account != account) {
                session = new Session(clientUuid, account);
                sessions.put(clientUuid, session);
            }
            connection.session = session;
            connection.gameConnection = serverType.equals("GameServer");
            if (connection.gameConnection) {
                session.game = connection;
            } else {
                session.room = connection;
            }
            answer.put("type", "joinServerAccepted").put("clientUuid", clientUuid).put("serverInstanceUuid", instanceUuid)
                    .put("serverInstancePublicHost", StandInServer.Host).put("serverInstancePublicPort", getPort());
        }
        connection.send(new GameMessage("send data", answer));
        if (connection.session != null && !connection.gameConnection) {
            connection.send(new GameMessage("rooms available", new JsonObject().put("rooms", rooms)));
            connection.send(new GameMessage("pools available", new JsonObject().put("pools", pools)));
        }
    }

    private void seat(Session session, StandInTable table) {
        if (session.table != null) {
            session.table.remove(session, false);
        }
        table.add(session);
        // The client opens a new game connection for this table; until then the room one serves.
        session.game = null;
        session.send(new GameMessage("table joined", new JsonObject().put("table", table.toJson())
                .put("gameServerHost", StandInServer.Host).put("gameServerPort", getPort())), false);
        tableChanged(table, session);
    }

    /**
     * Tells the table's other players and the room's visitors how the table stands now.
     */
    void tableChanged(StandInTable table, Session except) {
        GameMessage update = new GameMessage("table update", new JsonObject().put("table", table.toJson()));
        for (Session session : sessions.values()) {
            boolean atTable = session.table == table;
            if (session != except && (atTable || (table.room != null && session.currentRoom == table.room))) {
                session.send(update, atTable);
            }
        }
    }

    void tableEmpty(StandInTable table) {
        table.stop();
        tables.remove(table.uuid);
    }

    private void friendStatuses(Session session, JsonArray userIds) {
        JsonObject statuses = new JsonObject();
        for (int i = 0; i < userIds.length(); i++) {
            long userId = ((Number) userIds.get(i)).longValue();
            Session friend = sessionOf(userId);
            JsonObject status = new JsonObject().put("online", friend != null).put("atTable", friend != null && friend.table != null);
            if (friend != null && friend.table != null) {
                status.put("tableUuid", friend.table.uuid);
                if (friend.table.room != null) {
                    status.put("roomUniqueId", friend.table.room.get("uniqueId"));
                }
            }
            statuses.put(Long.toString(userId), status);
        }
        session.send(new GameMessage("send data", new JsonObject().put("type", "playerStatuses"), statuses.toString().getBytes(StandardCharsets.UTF_8)), false);
    }

    private void invite(Session session, JsonObject parameters) {
        JsonArray userIds = parameters.getJsonArray("userIds");
        for (int i = 0; i < userIds.length(); i++) {
            Session friend = sessionOf(((Number) userIds.get(i)).longValue());
            if (friend != null && session.account.friends.contains(friend.account.userId)) {
                JsonObject invite = new JsonObject().put("uid", session.account.userId).put("rid", parameters.optString("roomUniqueId", null)).put("tid", parameters.optString("tableUuid", null));
                JsonObject userInfo = new JsonObject().put("invite", invite).put("aps", new JsonObject().put("alert", session.account.displayName + " invited you to a game."));
                friend.send(new GameMessage("push notification", new JsonObject().put("userInfo", userInfo)), false);
            }
        }
    }

    private Session sessionOf(long userId) {
        for (Session session : sessions.values()) {
            if (session.account.userId == userId && session.room != null) {
                return session;
            }
        }
        return null;
    }

    private void closed(Connection connection) {
        Session session = connection.session;
        connection.close();
        if (session == null) {
            return;
        }
        if (connection == session.game) {
            session.game = null;
        } else if (connection == session.room) {
            session.room = null;
            if (session.table != null) {
                session.table.remove(session, false);
            }
            sessions.remove(session.clientUuid);
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String uniqueId) {
        for (Map<String, Object> item : list) {
            if (item.get("uniqueId").equals(uniqueId)) {
                return item;
            }
        }
        return null;
    }
}
