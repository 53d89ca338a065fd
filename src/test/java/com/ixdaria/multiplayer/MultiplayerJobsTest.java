/*
 * Runs multiplayer jobs end to end through the app's controllers, against the server provided by
 * StandInServerTest. RawClient plays the other people at the table. setUp shows an activity,
 * fetches the shared controllers, state and the two connections from DependencyInjector, and waits
 * for AppConfig before any test connects. Tests move forward with idleUntil, which waits until a
 * condition holds. connect() is the common way in, and tearDown disconnects and resets the
 * server's minimum protocol version.
 */
package com.ixdaria.multiplayer;

import static com.ixdaria.multiplayer.MultiplayerTestSupport.*;
import static org.junit.Assert.*;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.accountclient.FriendService;
import com.ixdaria.accountclient.TokenService;
import com.ixdaria.accountclient.model.FriendInfo;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.spades.multiplayer.SpadesMultiplayerDelegate;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.standin.StandInAccounts;
import com.ixdaria.multiplayer.standin.StandInAccounts.Account;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.json.JsonObject;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController.MultiplayerConnectionMode;
import com.ixdaria.multiplayer.ui.MultiplayerNavController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The multiplayer jobs, through the app's own controllers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerJobsTest extends StandInServerTest {
    /**
     * Static, so it keeps counting across tests and each test's extra clients get names no earlier
     * test used, such as "other1" and then "other2".
     */
    static int testNumber;

    RecordingUiDelegate ui;
    Activity activity;
    MultiplayerConnectionController connectionController;
    MultiplayerController<?> controller;
    MultiplayerState state;
    ServerConnection room;
    ServerConnection game;

    @Before
    public void setUp() {
        ui = new RecordingUiDelegate();
        new SpadesMultiplayerDelegate();
        // Like the delegate above, this is created only for what its constructor does.
        new com.ixdaria.spades.multiplayer.SpadesMultiplayerMenuFragmentFactory();
        testNumber++;
        activity = showActivity();
        connectionController = (MultiplayerConnectionController) DependencyInjector.getObjectWithGlobalId("MultiplayerConnectionController");
        controller = (MultiplayerController<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerController");
        state = (MultiplayerState) DependencyInjector.getObjectWithGlobalId("MultiplayerState");
        room = (ServerConnection) DependencyInjector.getObjectWithGlobalId("RoomServerConnection");
        game = (ServerConnection) DependencyInjector.getObjectWithGlobalId("GameServerConnection");
        playForTheLocalPlayer(state, controller);
        AppConfig appConfig = (AppConfig) DependencyInjector.getObjectWithGlobalId("AppConfig");
        // Connecting before AppConfig is initialized would run ahead of it, so every test waits
        // here first.
        idleUntil(appConfig::isInitialized);
    }

    @After
    public void tearDown() {
        controller.disconnectMultiplayer();
        // One test raises the minimum to 99. Setting it back to 1 keeps later tests from being
        // refused.
        server.getGameServer().minProtocolVersion = 1;
    }

    /** Connects as a new player through the login dialog, or again with the stored login. */
    void connect() {
        connectionController.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        // Either the stored login connects directly, or the Login dialog is requested. Waiting for
        // either covers a first connect and a returning one.
        idleUntil(() -> room.isConnected() || ui.dialogs.contains(MultiplayerDialogType.Login));
        if (!room.isConnected()) {
            connectionController.onLoginDialogCompleted("google");
            answerGoogleSignIn(activity, true);
            idleUntil(room::isConnected);
        }
        // The connection counts as done only once the room list (2 rooms) and the pool list (1
        // pool) have arrived.
        idleUntil(() -> state.getRooms().size() == 2 && state.getPools().size() == 1);
    }

    @Test
    public void connectingMakesAnAccountThenLogsInAgainAndHandlesRefusalAndLoss() throws Exception {
        connect();
        MultiplayerNavController nav = (MultiplayerNavController) DependencyInjector.getObjectWithGlobalId("MultiplayerNavController");
        // The first connect creates a new account, so navigation follows the NewAccount flow.
        assertEquals(MultiplayerNavController.MultiplayerNavigationFlow.NewAccount, nav.getNavigationFlow());
        assertFalse(nav.isShowPending());
        assertTrue(connectionController.isConnectedToRoomServer());

        // A returning player: the stored login is used, no login dialog.
        controller.disconnectMultiplayer();
        // Cleared so the check below can show that the second connect asked for no dialog at all.
        ui.dialogs.clear();
        connect();
        assertTrue(ui.dialogs.isEmpty());

        // The link drops and comes back by itself.
        server.getGameServer().dropClient(AndroidUtils.getAppUuid());
        // The first wait catches the reconnect starting and the second its end. Checking only
        // isConnected could pass before the drop was noticed.
        idleUntil(() -> room.isReconnecting());
        idleUntil(() -> !room.isReconnecting());
        assertTrue(room.isConnected());

        // It drops and the server refuses it back: the loss is shown and multiplayer ends.
        server.getGameServer().minProtocolVersion = 99;
        // Reset so the wait below sees this exit and not an earlier one.
        ui.exited = false;
        server.getGameServer().dropClient(AndroidUtils.getAppUuid());
        idleUntil(() -> ui.exited);
        assertTrue(ui.alerts.toString(), ui.alerts.contains("Connection Lost: Sorry, the multiplayer connection was lost. Please try again later."));
        assertFalse(room.isConnected());

        // A fresh connect is refused with "upgrade": the update prompt comes up.
        connectionController.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        // The minimum is still 99, so the fresh join is refused with the upgrade action, and that
        // brings up the "Update Required" confirm.
        idleUntil(() -> ui.confirmTitles.contains("Update Required"));

        // The system status says the service is down.
        server.getGameServer().minProtocolVersion = 1;
        server.systemStatus = "DOWN";
        server.androidUserMessage = "Back soon.";
        connectionController.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ui.alerts.contains("Multiplayer: Back soon."));
        // Put back to "OK" so later connects are not stopped by it.
        server.systemStatus = "OK";
    }
    @Test
    public void roomsPoolsAndTablesAreListedJoinedAndLeft() throws Exception {
        connect();
        controller.joinRoom("lobby");
        idleUntil(() -> state.getCurrentRoom() != null);
        assertEquals("Lobby", state.getCurrentRoom().getName());

        // 300 points is not an allowed option, so the server answers with an alert instead of a
        // table.
        controller.createTable(new HashMap<>(Map.of("winningScore", 300, "allowBlindNil", 1)), false);
        idleUntil(() -> ui.alerts.contains("Unable to Join: These game options aren't supported."));

        controller.createTable(new HashMap<>(Map.of("winningScore", 250, "allowBlindNil", 0)), false);
        idleUntil(() -> state.getCurrentTable() != null);
        String tableUuid = state.getCurrentTable().getUuid();
        // The option comes back as a JSON number, so it is compared through Number.intValue().
        assertEquals(250, ((Number) state.getCurrentTable().getOptions().get("winningScore")).intValue());
        // The player who creates a table is seated South.
        assertEquals(PlayerPosition.South, state.getSelfPlayerPosition());
        idleUntil(game::isConnected);

        controller.moveToTablePosition(PlayerPosition.North);
        idleUntil(() -> state.getSelfPlayerPosition() == PlayerPosition.North);
        controller.makePublicGame(true);
        idleUntil(() -> state.getCurrentTable().isPublicGame());

        // Another player finds the table in the room and sits down.
        RawClient other = new RawClient(server, "other" + testNumber, "other-client");
        other.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        // The public table is listed in the room joined reply, so its uuid appears in that reply's
        // JSON.
        assertTrue(other.await("room joined").getParameterJson().toString().contains(tableUuid));
        other.send("join table", new JsonObject().put("tableUuid", tableUuid));
        idleUntil(() -> state.getPlayerInfos().size() == 2);

        controller.readyToStart();
        idleUntil(() -> state.getCurrentTable().getSelfPlayer().isReadyToPlay());
        controller.waitForPlayers();
        idleUntil(() -> !state.getCurrentTable().getSelfPlayer().isReadyToPlay());

        // Leaving clears the current table straight away; the assertion runs without idling.
        controller.leaveTable();
        assertNull(state.getCurrentTable());
        // The other client has older updates queued for the seat move and the ready changes. The
        // loop reads past them until an update shows one player left.
        while (new TableInfo(other.await("table update").getParameterJson().getJsonObject("table")).getPlayers().size() != 1) {
            // earlier updates: the seat changes and readiness
        }
        other.close();

        // A pool seats the player at a matchmade table, whose game starts with the AI in the empty seats.
        controller.joinPool(state.getPools().get(0).toMap());
        idleUntil(() -> state.getGame() != null);
        assertTrue(state.getCurrentTable().isMatchmaking());
    }

    @Test
    public void aGameIsPlayedToTheServersResultAndAnIdlePlayerIsBooted() throws Exception {
        // A short timeout makes the idle player bootable almost at once.
        server.getGameServer().bootTimeoutMillis = 100;
        // Its constructor registers it as the activity monitor delegate, so shown is set when the
        // app would show a boot button.
        BootRecorder boots = new BootRecorder();
        AtomicReference<Map<String, Object>> result = new AtomicReference<>();
        notificationCenter().addObserver(n -> result.set(n.getUserData()), "MultiplayerGameResultNotification");
        connect();
        controller.joinRoom("lobby");
        controller.createTable(new HashMap<>(Map.of("winningScore", 250, "allowBlindNil", 1)), false);
        idleUntil(() -> state.getCurrentTable() != null);

        RawClient other = new RawClient(server, "idle" + testNumber, "idle-client");
        other.send("join table", new JsonObject().put("tableUuid", state.getCurrentTable().getUuid()));
        other.await("table joined");
        // Both players are ready, so the game starts.
        other.send("ready", new JsonObject());
        controller.readyToStart();
        idleUntil(() -> state.getGame() != null);
        SpadesGame spadesGame = (SpadesGame) state.getGame();

        // The other player never moves: once the server allows it, it is booted and the AI plays on.
        idleUntil(() -> boots.shown != null);
        // Booting is by client uuid. The other client is told and stops taking part, and the AI
        // plays the seat to the end.
        controller.bootPlayer(other.clientUuid);
        other.await("player booted from game");
        idleUntil(() -> result.get() != null);
        other.close();

        assertTrue(spadesGame.isGameOver());
        List<?> scores = (List<?>) result.get().get("scores");
        // The result's scores list holds the first team's score, then the second, matching
        // SpadesGame's two scores.
        assertEquals(((Number) scores.get(0)).intValue(), spadesGame.getScore1());
        assertEquals(((Number) scores.get(1)).intValue(), spadesGame.getScore2());
        TokenService tokenService = (TokenService) DependencyInjector.getObjectWithGlobalId("TokenService");
        // Playing the game costs one token, so the balance falls from StartingTokens to
        // StartingTokens - 1.
        idleUntil(() -> tokenService.getServerTokenData().getAvailableTokens() == StandInAccounts.StartingTokens - 1);
    }

    @Test
    public void friendsChatInvitationsAndRunningOutOfTokens() throws Exception {
        connect();
        StandInAccounts accounts = server.getAccounts();
        Account me = accounts.get(server.getGameServer().getUserId(AndroidUtils.getAppUuid()));
        RawClient friend = new RawClient(server, "friend" + testNumber, "friend-client");
        // The friendship is made on the server side only; the app learns of it through
        // refreshFriends below.
        accounts.makeFriends(me, accounts.get(friend.userId));

        AtomicReference<List<FriendInfo>> friends = new AtomicReference<>();
        ((FriendService) DependencyInjector.getObjectWithGlobalId("FriendService")).refreshFriends((ok, infos) -> friends.set(infos));
        idleUntil(() -> friends.get() != null);
        assertEquals(friend.userId, friends.get().get(0).getUserId());

        AtomicReference<Map<String, Object>> statuses = new AtomicReference<>();
        notificationCenter().addObserver(n -> statuses.set(n.getUserData()), "FoundFriendStatusesNotification");
        MessageFactory messageFactory = (MessageFactory) DependencyInjector.getObjectWithGlobalId("MessageFactory");
        room.sendMessage(messageFactory.createGetFriendStatusesMessage(List.of(friend.userId)));
        idleUntil(() -> statuses.get() != null);
        // Statuses are keyed by the friend's user id as a string, and each maps "online" to a
        // boolean.
        assertEquals(true, ((Map<?, ?>) statuses.get().get(Long.toString(friend.userId))).get("online"));

        // The friend opens a table and invites this player, who accepts.
        friend.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        friend.send("create table", new JsonObject().put("options", Map.of("winningScore", 500, "allowBlindNil", 1)).put("publicGame", false));
        String tableUuid = friend.await("table joined").getParameterJson().getJsonObject("table").getString("uuid");
        friend.send("invite friends", new JsonObject().put("userIds", List.of(me.userId)).put("roomUniqueId", "lobby").put("tableUuid", tableUuid));
        idleUntil(() -> ui.confirmTitles.contains("Game Invitation"));
        // Runs the confirm action for the invitation, which accepts it.
        ui.lastConfirm.run();
        idleUntil(() -> state.getCurrentTable() != null && state.getCurrentTable().getUuid().equals(tableUuid));

        ChatController chat = (ChatController) DependencyInjector.getObjectWithGlobalId("ChatController");
        friend.send("chat", new JsonObject().put("sender", "Friend").put("message", "Hi!").put("senderId", Long.toString(friend.userId)));
        idleUntil(() -> chat.getMessages().size() == 1);
        assertEquals("Friend: Hi!", ui.chats.get(0).toString());
        // The test waits for the game connection before sending this player's chat.
        idleUntil(game::isConnected);
        chat.sendMessage(new ChatMessage(me.displayName, "Good luck", Long.toString(me.userId)));
        assertEquals("Good luck", friend.await("chat").getParameterJson().getString("message"));

        // With no tokens, readying is refused. The OutOfTokens dialog comes up and no game is
        // created.
        me.tokens = 0;
        friend.send("ready", new JsonObject());
        controller.readyToStart();
        idleUntil(() -> ui.dialogs.contains(MultiplayerDialogType.OutOfTokens));
        assertNull(state.getGame());
        friend.close();
    }

    @Test
    public void accountCallsReachTheService() {
        connect();
        AccountService accountService = (AccountService) DependencyInjector.getObjectWithGlobalId("AccountService");
        Account me = server.getAccounts().get(accountService.getCurrentUserId());
        List<Boolean> answers = new ArrayList<>();

        accountService.submitAbuseReport(42, "Chat", "rude", "A: hi", answers::add);
        accountService.tryUpdateAvatar("cat", answers::add);
        idleUntil(() -> answers.size() == 2);
        // Both callbacks got true, and the report and the avatar are stored on the server.
        assertEquals(List.of(true, true), answers);
        assertEquals("Chat", server.getAccounts().getAbuseReports().get(0).get("abuseType"));
        assertEquals("cat", me.avatarName);

        ((MultiplayerLoginController) DependencyInjector.getObjectWithGlobalId("MultiplayerLoginController")).deleteUser(answers::add);
        idleUntil(() -> answers.size() == 3);
        assertTrue(answers.get(2));
        assertNull(server.getAccounts().get(me.userId));
        assertFalse(accountService.isLoggedIn());
    }

    /**
     * Looked up on each call, so the caller always gets the instance registered at that moment.
     */
    static NotificationCenter notificationCenter() {
        return (NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter");
    }

    /** The boot buttons: records the player that may be booted. */
    static class BootRecorder implements MultiplayerActivityMonitorDelegate {
        Player shown;

        BootRecorder() {
            DependencyInjector.registerObject(this, "MultiplayerActivityMonitorDelegate");
        }

        public void showBootButtonForPlayer(Player player) { shown = player; }
        public void hideBootButtonForPlayer(Player player) { }
        public boolean isAwaitingHumanPlayer() { return false; }
    }
}
