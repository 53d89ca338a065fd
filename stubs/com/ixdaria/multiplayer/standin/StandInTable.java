// Stand-in for a game server's table (not rebuilt): its four seats, readiness and chat, and its
// game: a SpadesGame that this table deals ("game deck"), whose empty or abandoned seats the
// project's SpadesAIEngine plays, and whose moves go to every client ("game action"). The games
// post to a notification center of the stand-in's own, not the app's.
package com.ixdaria.multiplayer.standin;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.CardGameDelegate;
import com.ixdaria.cardgame.CardGameUtils;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesKeyedObjectFactory;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.json.JsonArchiver;
import com.ixdaria.json.JsonUnarchiver;
import com.ixdaria.multiplayer.GameMessage;
import com.ixdaria.multiplayer.standin.StandInGameServer.Session;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInTable implements CardGameDelegate {

    static class Seat {
        Session session;
        boolean readyToPlay;
        boolean bootable;
    }

    private static final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "StandInTimers");
        thread.setDaemon(true);
        return thread;
    });

    final StandInGameServer server;
    final String uuid;
    final int displayId;
    final Map<String, Object> room;
    final Map<String, Object> options;
    final boolean matchmaking;
    Map<String, Object> pool;
    boolean publicGame;
    private final Seat[] seats = {new Seat(), new Seat(), new Seat(), new Seat()};
    /**
     * The games' own center, not the registered one: their posts never reach an app's observers,
     * and the table, which drives its games itself, observes none.
     */
    private static final NotificationCenter notificationCenter = new NotificationCenter() {
        public void postNotification(String name, Object object, Map<String, Object> userData) { }
        public void postNotification(String name, Map<String, Object> userData) { }
        public void addObserver(Object target, String methodName, String notificationName, Object observable) { }
        public void addObserver(Object target, String methodName, String notificationName) { }
        public void addObserver(NotificationObserver notificationObserver, String notificationName) { }
        public void addObserver(NotificationObserver notificationObserver, String notificationName, Object observable) { }
        public void removeObserver(Object target, String notificationName, Object observable) { }
        public void removeObserver(Object target, String notificationName) { }
        public void removeObserver(Object target) { }
    };
    private SpadesGame game;
    private int turnCount;
    private boolean stopped;

    StandInTable(StandInGameServer server, String uuid, int displayId, Map<String, Object> room, Map<String, Object> options, boolean matchmaking) {
        this.server = server;
        this.uuid = uuid;
        this.displayId = displayId;
        this.room = room;
        this.options = options;
        this.matchmaking = matchmaking;
    }

    public SpadesGame getGame() {
        return game;
    }

    boolean isGameActive() {
        return game != null;
    }

    int freePosition() {
        for (int i = 0; i < 4; i++) {
            if (seats[i].session == null && game == null) {
                return i;
            }
        }
        return -1;
    }

    boolean hasPlayer(String clientUuid) {
        return positionOf(clientUuid) >= 0;
    }

    private int positionOf(String clientUuid) {
        for (int i = 0; i < 4; i++) {
            if (seats[i].session != null && seats[i].session.clientUuid.equals(clientUuid)) {
                return i;
            }
        }
        return -1;
    }

    void add(Session session) {
        seats[freePosition()].session = session;
        session.table = this;
    }

    /**
     * Takes a player off the table; during a game the seat is played by the AI from now on.
     */
    void remove(Session session, boolean booted) {
        int position = positionOf(session.clientUuid);
        session.table = null;
        if (position < 0) {
            return;
        }
        seats[position] = new Seat();
        if (game != null) {
            CardGameAsynchronousAIPlayer player = (CardGameAsynchronousAIPlayer) game.getPlayers().get(position);
            player.setNetworked(false);
            player.setAi(true);
            sendToPlayers(new GameMessage(booted ? "player booted" : "player switched to ai", new JsonObject().put("position", position)), null);
        }
        if (humans().isEmpty()) {
            server.tableEmpty(this);
        } else {
            server.tableChanged(this, null);
            drive();
        }
    }

    void stop() {
        stopped = true;
    }

    void setReady(Session session, boolean ready) {
        seats[positionOf(session.clientUuid)].readyToPlay = ready;
        server.tableChanged(this, null);
        startGameIfReady();
    }

    void handle(Session session, GameMessage message) {
        JsonObject parameters = message.getParameterJson();
        int position = positionOf(session.clientUuid);
        switch (message.getName()) {
            case "leave table":
                remove(session, false);
                break;
            case "ready":
                setReady(session, true);
                break;
            case "wait for players":
                setReady(session, false);
                break;
            case "make public game":
                publicGame = Boolean.TRUE.equals(parameters.get("publicGame"));
                server.tableChanged(this, null);
                break;
            case "move to table position": {
                int to = parameters.getInt("position");
                if (game == null && seats[to].session == null) {
                    seats[to] = seats[position];
                    seats[position] = new Seat();
                    server.tableChanged(this, null);
                }
                break;
            }
            case "boot player": {
                int target = positionOf(parameters.getString("clientUuid"));
                if (target >= 0 && seats[target].bootable) {
                    Session booted = seats[target].session;
                    booted.send(new GameMessage("player booted from game", new JsonObject().put("userMessage", "You were booted for keeping the table waiting.")), true);
                    remove(booted, true);
                }
                break;
            }
            case "chat":
                parameters.put("uniqueId", UUID.randomUUID().toString());
                sendToPlayers(new GameMessage("chat", parameters), session);
                break;
            case "game action":
                playHumanAction(position, parameters);
                break;
            default:
                break;
        }
    }

    private void playHumanAction(int position, JsonObject parameters) {
        if (game == null || parameters.getInt("position") != position) {
            return;
        }
        CardGameAsynchronousAIPlayer player = (CardGameAsynchronousAIPlayer) game.getPlayers().get(position);
        if (game.getCurrentHand().getCurrentPlayer() != player || !player.isAwaitingPlay()) {
            return;
        }
        JsonUnarchiver unarchiver = new JsonUnarchiver();
        unarchiver.setObjectFactory(new SpadesKeyedObjectFactory());
        Action action = unarchiver.decodeJson(parameters.getJsonObject("action"));
        seats[position].bootable = false;
        player.playAction(action);
        sendToPlayers(new GameMessage("game action", parameters), seats[position].session);
        drive();
    }

    private List<Session> humans() {
        List<Session> humans = new ArrayList<>();
        for (Seat seat : seats) {
            if (seat.session != null) {
                humans.add(seat.session);
            }
        }
        return humans;
    }

    private void sendToPlayers(GameMessage message, Session except) {
        for (Session session : humans()) {
            if (session != except) {
                session.send(message, true);
            }
        }
    }

    // region The game

    private void startGameIfReady() {
        List<Session> humans = humans();
        for (Seat seat : seats) {
            if (seat.session != null && !seat.readyToPlay) {
                return;
            }
        }
        if (game != null || humans.isEmpty()) {
            return;
        }
        for (Session session : humans) {
            if (!session.account.unlimitedTokens && session.account.tokens <= 0) {
                for (Seat seat : seats) {
                    seat.readyToPlay = false;
                }
                for (Session other : humans) {
                    other.send(other == session
                            ? new GameMessage("start game failed", new JsonObject().put("reason", "outOfTokens").put("userMessage", "You're out of tokens."))
                            : new GameMessage("start game failed", new JsonObject().put("userMessage", session.account.displayName + " is out of tokens.")), true);
                }
                server.tableChanged(this, null);
                return;
            }
        }
        for (Session session : humans) {
            if (!session.account.unlimitedTokens) {
                session.account.tokens--;
            }
        }

        List<Player> players = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            CardGameAsynchronousAIPlayer player = new CardGameAsynchronousAIPlayer(new SpadesAIEngine());
            player.setPosition(PlayerPosition.values()[i]);
            Session session = seats[i].session;
            player.setNetworked(session != null);
            player.setAi(session == null);
            player.setName(session != null ? session.account.displayName : "Computer " + (i + 1));
            players.add(player);
        }
        game = new SpadesGame(players, new SpadesGameOptions(options));
        game.setNotificationCenter(notificationCenter);
        game.setMultiplayer(true);
        game.setCardGameDelegate(this);

        sendToPlayers(new GameMessage("ready to start", new JsonObject().put("tableUuid", uuid).put("seconds", 0)), null);
        for (int i = 0; i < 4; i++) {
            if (seats[i].session != null) {
                seats[i].session.send(new GameMessage("start game", new JsonObject().put("game", gameJsonFor(i))), true);
            }
        }
        server.tableChanged(this, null);
        game.startGame();
        drive();
    }

    /**
     * The new game as the client at this position reads it: its own seat as "LocalPlayer", the
     * others as networked players, without the server's AI engines.
     */
    private JsonObject gameJsonFor(int position) {
        JsonArchiver archiver = new JsonArchiver();
        archiver.encodeRootObject(game);
        JsonObject json = (JsonObject) archiver.getRootJson();
        JsonArray players = json.getJsonArray("players");
        for (int i = 0; i < players.length(); i++) {
            JsonObject player = players.getJsonObject(i);
            player.put("aiEngine", null);
            player.put("$class", i == position ? "LocalPlayer" : seats[i].session != null ? "NetworkedPlayer" : "NetworkedAIPlayer");
        }
        return json;
    }

    @Override
    public void prepareDeckForNewHandInGame(CardGame<?, ?> cardGame) {
        List<Card> deck = cardGame.createDeck();
        CardGameUtils.shuffleDeck(deck);
        JsonArray cards = new JsonArray();
        for (Card card : deck) {
            cards.add(card.toJsonProxy());
        }
        sendToPlayers(new GameMessage("game deck", new JsonObject().put("cards", cards)), null);
        cardGame.startNewHandWithShuffledDeck(deck);
    }

    /**
     * Plays the AI seats until a person is to move or the game is over.
     */
    private void drive() {
        while (game != null && !game.isGameOver()) {
            CardGameAsynchronousAIPlayer player = (CardGameAsynchronousAIPlayer) game.getCurrentHand().getCurrentPlayer();
            if (player.isNetworked()) {
                waitForPerson(game.getPlayers().indexOf(player));
                return;
            }
            Action action = player.makeAsynchronousPlay();
            if (action == null) {
                return;
            }
            JsonArchiver archiver = new JsonArchiver();
            archiver.encodeRootObject(action);
            sendToPlayers(new GameMessage("game action", new JsonObject().put("position", player.getPosition().ordinal()).put("action", archiver.getRootJson())), null);
        }
        if (game != null) {
            finishGame();
        }
    }

    private void finishGame() {
        JsonArray winners = new JsonArray();
        for (Player player : game.getWinningPlayers()) {
            winners.add(player.getPosition().ordinal());
        }
        JsonObject result = new JsonObject().put("tableUuid", uuid).put("winners", winners).put("scores", new JsonArray().put(game.getScore1()).put(game.getScore2()));
        sendToPlayers(new GameMessage("game result", result), null);
        game = null;
        for (Seat seat : seats) {
            seat.readyToPlay = false;
            seat.bootable = false;
        }
        server.tableChanged(this, null);
    }

    /**
     * After the boot timeout without a move, the others may boot the waiting person.
     */
    private void waitForPerson(final int position) {
        final int turn = ++turnCount;
        final SpadesGame waitingGame = game;
        timers.schedule(() -> {
            synchronized (server) {
                if (!stopped && game == waitingGame && turn == turnCount && seats[position].session != null) {
                    seats[position].bootable = true;
                    sendToPlayers(new GameMessage("boot available", new JsonObject().put("position", position)), seats[position].session);
                }
            }
        }, server.bootTimeoutMillis, TimeUnit.MILLISECONDS);
    }

    // endregion

    JsonObject toJson() {
        JsonArray players = new JsonArray();
        for (int i = 0; i < 4; i++) {
            Session session = seats[i].session;
            if (session != null) {
                players.add(new JsonObject().put("name", session.account.displayName).put("userId", session.account.userId)
                        .put("clientUuid", session.clientUuid).put("position", i).put("rating", session.account.rating)
                        .put("readyToPlay", seats[i].readyToPlay).put("readyToAutoplay", seats[i].readyToPlay).put("ai", false));
            } else if (game != null) {
                players.add(new JsonObject().put("name", game.getPlayers().get(i).getName()).put("position", i).put("ai", true));
            }
        }
        return new JsonObject().put("uuid", uuid).put("displayId", displayId).put("options", options)
                .put("publicGame", publicGame).put("matchmaking", matchmaking).put("activeGame", game != null)
                .put("visible", !matchmaking).put("available", freePosition() >= 0).put("players", players);
    }
}
