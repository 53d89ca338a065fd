package com.ixdaria.multiplayer;

import static com.ixdaria.multiplayer.MultiplayerTestSupport.*;
import static org.junit.Assert.*;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.standin.StandInServer;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController.MultiplayerConnectionMode;
import com.ixdaria.multiplayer.ui.MultiplayerNavController;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The multiplayer jobs, through the app's own controllers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerJobsTest {
    static StandInServer server;
    static int tokenCount;

    RecordingUiDelegate ui;
    TestSignIn signIn;
    MultiplayerConnectionController connectionController;
    MultiplayerController<?> controller;
    MultiplayerState state;
    ServerConnection room;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        ui = new RecordingUiDelegate();
        new TestMultiplayerDelegate();
        new com.ixdaria.spades.multiplayer.SpadesMultiplayerMenuFragmentFactory();
        signIn = new TestSignIn();
        signIn.token = "player" + (++tokenCount);
        showActivity();
        connectionController = (MultiplayerConnectionController) DependencyInjector.getObjectWithGlobalId("MultiplayerConnectionController");
        controller = (MultiplayerController<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerController");
        state = (MultiplayerState) DependencyInjector.getObjectWithGlobalId("MultiplayerState");
        room = (ServerConnection) DependencyInjector.getObjectWithGlobalId("RoomServerConnection");
        AppConfig appConfig = (AppConfig) DependencyInjector.getObjectWithGlobalId("AppConfig");
        idleUntil(appConfig::isInitialized);
    }

    @After
    public void tearDown() {
        controller.disconnectMultiplayer();
        server.getGameServer().minProtocolVersion = 1;
    }

    /** Connects as a new player through the login dialog, or again with the stored login. */
    void connect() {
        connectionController.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> room.isConnected() || ui.dialogs.contains(MultiplayerDialogType.Login));
        if (!room.isConnected()) {
            connectionController.onLoginDialogCompleted("google");
            idleUntil(room::isConnected);
        }
        idleUntil(() -> state.getRooms().size() == 2 && state.getPools().size() == 1);
    }

    @Test
    public void connectingMakesAnAccountThenLogsInAgainAndHandlesRefusalAndLoss() throws Exception {
        connect();
        MultiplayerNavController nav = (MultiplayerNavController) DependencyInjector.getObjectWithGlobalId("MultiplayerNavController");
        assertEquals(MultiplayerNavController.MultiplayerNavigationFlow.NewAccount, nav.getNavigationFlow());
        assertFalse(nav.isShowPending());
        assertTrue(connectionController.isConnectedToRoomServer());

        // A returning player: the stored login is used, no login dialog.
        controller.disconnectMultiplayer();
        ui.dialogs.clear();
        connect();
        assertTrue(ui.dialogs.isEmpty());

        // The link drops and comes back by itself.
        server.getGameServer().dropClient(AndroidUtils.getAppUuid());
        idleUntil(() -> room.isReconnecting());
        idleUntil(() -> !room.isReconnecting());
        assertTrue(room.isConnected());

        // It drops and the server refuses it back: the loss is shown and multiplayer ends.
        server.getGameServer().minProtocolVersion = 99;
        ui.exited = false;
        server.getGameServer().dropClient(AndroidUtils.getAppUuid());
        idleUntil(() -> ui.exited);
        assertTrue(ui.alerts.toString(), ui.alerts.contains("Connection Lost: Sorry, the multiplayer connection was lost. Please try again later."));
        assertFalse(room.isConnected());

        // A fresh connect is refused with "upgrade": the update prompt comes up.
        connectionController.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ui.confirmTitles.contains("Update Required"));

        // The system status says the service is down.
        server.getGameServer().minProtocolVersion = 1;
        server.systemStatus = "DOWN";
        server.androidUserMessage = "Back soon.";
        connectionController.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ui.alerts.contains("Multiplayer: Back soon."));
        server.systemStatus = "OK";
    }
}
