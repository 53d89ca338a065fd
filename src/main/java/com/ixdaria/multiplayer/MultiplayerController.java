package com.ixdaria.multiplayer;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.CardGameDelegate;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.json.JsonSerializer;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries out what the player asks of multiplayer (rooms, pools, tables, seats, chat) by sending
 * messages, and runs this client's copy of a table's game: the game comes from the server's
 * "start game", its decks from "game deck" (as the game's CardGameDelegate), other seats' moves
 * from "game action"; the local player's own moves go back as "game action". Registered as
 * "MultiplayerController". Table messages go over the game server connection once the table is
 * joined, the rest over the room server connection.
 */
public class MultiplayerController<G extends CardGame<?, ?>> implements CardGameDelegate {
    private static final Logger logger = LoggerFactory.getLogger("MultiplayerController");

    private MultiplayerState multiplayerState;
    private MultiplayerUiDelegate<G> multiplayerUiDelegate;
    private MultiplayerDelegate<G, ?> multiplayerDelegate;
    private ServerConnection roomServerConnection;
    private ServerConnection gameServerConnection;
    private MessageFactory messageFactory;
    private NotificationCenter notificationCenter;

    private Player localPlayer;
    private JsonSerializer gameSerializer;
    private final Queue<List<Card>> pendingDecks = new LinkedList<>();
    private G gameAwaitingDeck;

    public MultiplayerController() {
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUiDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerDelegate", "multiplayerDelegate");
        DependencyInjector.requestInjection(this, "RoomServerConnection", "roomServerConnection");
        DependencyInjector.requestInjection(this, "GameServerConnection", "gameServerConnection");
        DependencyInjector.requestInjection(this, "MessageFactory", "messageFactory");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.registerObject(this, "MultiplayerController");

        notificationCenter.addObserver(this, "playerDidTakeAction", "PlayerDidTakeActionNotification");
        notificationCenter.addObserver(this, "enterMultiplayer", "EnterMultiplayerNotification");
    }

    public boolean isMultiplayerActive() {
        return roomServerConnection.isConnected() || multiplayerState.getCurrentTable() != null || multiplayerState.getGame() != null;
    }

    public void enterMultiplayer(Notification notification) {
        multiplayerUiDelegate.enterMultiplayer();
    }

    /**
     * Leaves any table, drops both connections and forgets the multiplayer state.
     */
    public void disconnectMultiplayer() {
        if (multiplayerState.getCurrentTable() != null || multiplayerState.getGame() != null) {
            leaveTable(true);
        }
        if (roomServerConnection.isConnected() || roomServerConnection.isConnecting()) {
            roomServerConnection.disconnect();
        }
        if (gameServerConnection.isConnected() || gameServerConnection.isConnecting()) {
            gameServerConnection.disconnect();
        }
        multiplayerState.reset();
        notificationCenter.postNotification("ExitMultiplayerNotification", this, null);
        multiplayerUiDelegate.exitMultiplayer();
    }

    // region Rooms, pools and tables

    public void joinRoom(String roomUniqueId) {
        roomServerConnection.sendMessage(messageFactory.createJoinRoomMessage(roomUniqueId));
    }

    public void joinTable(String tableUuid) {
        multiplayerState.setAwaitingJoinTableUuid(tableUuid);
        roomServerConnection.sendMessage(messageFactory.createJoinTableMessage(tableUuid));
    }

    public void createTable(Map<String, Object> options, boolean publicGame) {
        roomServerConnection.sendMessage(messageFactory.createCreateTableMessage(options, publicGame));
    }

    public void joinPool(Map<String, Object> poolInfo) {
        roomServerConnection.sendMessage(messageFactory.createJoinPoolMessage(poolInfo));
    }

    public void leaveTable() {
        leaveTable(false);
    }

    /**
     * @param removedByServer true when the server has already taken this player off the table
     *                        (booted, or the game server is gone), so nothing is sent
     */
    public void leaveTable(boolean removedByServer) {
        if (!removedByServer) {
            sendTableMessage(messageFactory.createLeaveTableMessage());
        }
        // The game ends first: the game server's disconnect, posted at once, is then no loss.
        endGame();
        if (gameServerConnection.isConnected() || gameServerConnection.isConnecting()) {
            gameServerConnection.disconnect();
        }
        String tableUuid = multiplayerState.getCurrentTable() != null ? multiplayerState.getCurrentTable().getUuid() : null;
        multiplayerState.setAwaitingJoinTableUuid(null);
        multiplayerState.setCurrentPool(null);
        updateCurrentTable(null, tableUuid);
        multiplayerUiDelegate.leaveMultiplayerTable();
    }

    /**
     * The server joined this client to a table: the game server that runs it gets connected.
     */
    public void tableJoined(TableInfo tableInfo, String gameServerHost, int gameServerPort) {
        multiplayerState.setAwaitingJoinTableUuid(null);
        updateCurrentTable(tableInfo);
        gameServerConnection.connect(gameServerHost, gameServerPort);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("MultiplayerTableUuidUserInfoKey", tableInfo.getUuid());
        notificationCenter.postNotification("MultiplayerTableJoinedNotification", this, userInfo);
        multiplayerUiDelegate.joinMultiplayerTable();
    }

    public void updateCurrentTable(TableInfo tableInfo) {
        updateCurrentTable(tableInfo, tableInfo != null ? tableInfo.getUuid() : null);
    }

    private void updateCurrentTable(TableInfo tableInfo, String tableUuid) {
        multiplayerState.setCurrentTable(tableInfo);
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("MultiplayerTableUuidUserInfoKey", tableUuid);
        notificationCenter.postNotification("MultiplayerCurrentTableUpdatedNotification", this, userInfo);
    }

    public void readyToStart() {
        sendTableMessage(messageFactory.createReadyToStartMessage());
    }

    public void waitForPlayers() {
        sendTableMessage(messageFactory.createWaitForPlayersMessage());
    }

    public void makePublicGame(boolean publicGame) {
        sendTableMessage(messageFactory.createMakePublicGameMessage(publicGame));
    }

    public void moveToTablePosition(PlayerPosition position) {
        sendTableMessage(messageFactory.createMoveToTablePositionMessage(position.ordinal()));
    }

    public void bootPlayer(String clientUuid) {
        sendTableMessage(messageFactory.createBootPlayerMessage(clientUuid));
    }

    public void sendChatMessage(ChatMessage chatMessage) {
        sendTableMessage(messageFactory.createChatMessage(chatMessage));
    }

    /**
     * Over the game server once it is joined (or being joined), else the room server.
     */
    public void sendTableMessage(GameMessage message) {
        if (gameServerConnection.isConnected() || gameServerConnection.isConnecting()) {
            gameServerConnection.sendMessage(message);
        } else {
            roomServerConnection.sendMessage(message);
        }
    }

    // endregion

    // region The game

    /**
     * "start game": the server's game, read with the delegate's serializer so that this client's
     * seat is the local player and the others networked players.
     */
    @SuppressWarnings("unchecked")
    public void startGame(JsonObject gameJson) {
        endGame();
        gameSerializer = multiplayerDelegate.createGameSerializer();
        G game = gameSerializer.deserializeJson(gameJson);
        localPlayer = null;
        for (Player player : game.getPlayers()) {
            if (!(player instanceof CardGameAsynchronousAIPlayer) || !((CardGameAsynchronousAIPlayer) player).isNetworked()) {
                localPlayer = player;
            }
        }
        game.setCardGameDelegate(this);
        game.setMultiplayer(true);
        multiplayerState.setGame(game);
        DependencyInjector.registerObject(localPlayer, "LocalPlayer");
        multiplayerUiDelegate.hideMultiplayerGameOptions();
        multiplayerUiDelegate.startNewGame(game);
    }

    public void gameFailedToStart(String userMessage) {
        notificationCenter.postNotification("MultiplayerGameFailedToStartNotification", this, null);
        if (userMessage != null) {
            multiplayerUiDelegate.displayAlert("Game Not Started", userMessage);
        }
    }

    /**
     * "game deck": the next hand's cards, dealt now if the game waits for them.
     */
    public void receivedDeck(List<Card> deck) {
        pendingDecks.add(deck);
        if (gameAwaitingDeck != null) {
            G game = gameAwaitingDeck;
            gameAwaitingDeck = null;
            game.startNewHandWithShuffledDeck(pendingDecks.remove());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void prepareDeckForNewHandInGame(CardGame<?, ?> game) {
        if (pendingDecks.isEmpty()) {
            gameAwaitingDeck = (G) game;
        } else {
            game.startNewHandWithShuffledDeck(pendingDecks.remove());
        }
    }

    /**
     * "game action": another seat's move, applied through that seat's networked player.
     */
    public void receivedGameAction(PlayerPosition position, JsonObject actionJson) {
        CardGame<?, ?> game = multiplayerState.getGame();
        if (game == null) {
            return;
        }
        Player player = game.playerWithPosition(position);
        if (player == localPlayer || !(player instanceof CardGameAsynchronousAIPlayer)) {
            logger.warn("Game action for a seat that isn't networked: {}", position);
            return;
        }
        Action action = gameSerializer.deserializeJson(actionJson);
        ((CardGameAsynchronousAIPlayer) player).playAction(action);
    }

    /**
     * Sends the local player's moves in this client's game to the server.
     */
    public void playerDidTakeAction(Notification notification) {
        if (notification.getObject() != multiplayerState.getGame() || localPlayer == null) {
            return;
        }
        Player player = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
        if (player == localPlayer) {
            Action action = (Action) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerActionKey);
            sendTableMessage(messageFactory.createGameActionMessage(player.getPosition().ordinal(), gameSerializer.serializeToJson(action)));
        }
    }

    /**
     * The table's game is over (or left): ready for the next one.
     */
    public void endGame() {
        multiplayerState.setGame(null);
        pendingDecks.clear();
        gameAwaitingDeck = null;
    }

    // endregion

    public Player getLocalPlayer() {
        return localPlayer;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setMultiplayerUiDelegate(MultiplayerUiDelegate<G> multiplayerUiDelegate) {
        this.multiplayerUiDelegate = multiplayerUiDelegate;
    }

    public void setMultiplayerDelegate(MultiplayerDelegate<G, ?> multiplayerDelegate) {
        this.multiplayerDelegate = multiplayerDelegate;
    }

    public void setRoomServerConnection(ServerConnection roomServerConnection) {
        this.roomServerConnection = roomServerConnection;
    }

    public void setGameServerConnection(ServerConnection gameServerConnection) {
        this.gameServerConnection = gameServerConnection;
    }

    public void setMessageFactory(MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
