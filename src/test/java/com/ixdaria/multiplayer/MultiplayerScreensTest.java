package com.ixdaria.multiplayer;

import static com.ixdaria.multiplayer.MultiplayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.standin.StandInServer;
import com.ixdaria.multiplayer.ui.CreateTableMenuFragment;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController.MultiplayerConnectionMode;
import com.ixdaria.multiplayer.ui.MultiplayerGDPRConsentDialog;
import com.ixdaria.multiplayer.ui.MultiplayerMainMenuFragment;
import com.ixdaria.multiplayer.ui.MultiplayerMenuActivity;
import com.ixdaria.multiplayer.ui.MultiplayerMenuFragment;
import com.ixdaria.multiplayer.ui.R;
import com.ixdaria.multiplayer.ui.login.MultiplayerLoginDialog;
import com.ixdaria.multiplayer.ui.tablelist.TableListMenuFragment;
import com.ixdaria.multiplayer.ui.tablelist.TableListView;
import com.ixdaria.spades.multiplayer.SpadesMultiplayerDelegate;
import com.ixdaria.spades.multiplayer.SpadesMultiplayerMenuFragmentFactory;
import com.galroren.json.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The multiplayer screens, as the player goes through them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerScreensTest {
    static StandInServer server;
    static int tokenCount;

    RecordingUiDelegate ui;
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
        new SpadesMultiplayerDelegate();
        new SpadesMultiplayerMenuFragmentFactory();
        new TestSignIn().token = "screens" + (++tokenCount);
        showActivity();
        controller = (MultiplayerController<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerController");
        state = (MultiplayerState) DependencyInjector.getObjectWithGlobalId("MultiplayerState");
        room = (ServerConnection) DependencyInjector.getObjectWithGlobalId("RoomServerConnection");
    }

    @After
    public void tearDown() {
        controller.disconnectMultiplayer();
    }

    static <T> T get(String id) {
        @SuppressWarnings("unchecked")
        T object = (T) DependencyInjector.getObjectWithGlobalId(id);
        return object;
    }

    /** The menu the app opened last, on screen. */
    static MultiplayerMenuFragment nextMenu() {
        Intent intent = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MultiplayerMenuActivity.class.getName())) {
                intent = started;
            }
        }
        assertNotNull("no menu shown", intent);
        return Robolectric.buildActivity(MultiplayerMenuActivity.class, intent).setup().get().getFragment();
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        fail("no " + text + " in " + texts(group));
    }

    /** Enters multiplayer through the login dialog; the main menu comes up. */
    MultiplayerMainMenuFragment enter() {
        MultiplayerConnectionController connection = get("MultiplayerConnectionController");
        connection.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ui.dialogs.contains(MultiplayerDialogType.Login));
        MultiplayerLoginDialog login = new MultiplayerLoginDialog(get("CurrentActivity"));
        login.show();
        login.findViewById(R.id.buttonGoogle).performClick();
        idleUntil(() -> state.getPools().size() == 1);
        return (MultiplayerMainMenuFragment) nextMenu();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void enteringAsksForConsentThenLogsInAndShowsTheMainMenu() {
        MultiplayerConnectionController connection = get("MultiplayerConnectionController");
        connection.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ui.dialogs.contains(MultiplayerDialogType.GDPRConsent));

        // Declined: nothing more happens.
        MultiplayerGDPRConsentDialog consent = new MultiplayerGDPRConsentDialog(get("CurrentActivity"));
        consent.show();
        consent.findViewById(R.id.buttonCancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ui.dialogs.contains(MultiplayerDialogType.Login));
        assertFalse(room.isConnected() || room.isConnecting());

        connection.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ui.dialogs.size() == 2);
        consent = new MultiplayerGDPRConsentDialog(get("CurrentActivity"));
        consent.show();
        consent.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(((AppKeyValueStore) get("KeyValueStore")).getBoolean("GDPRAccountConsentKey"));
        idleUntil(() -> ui.dialogs.contains(MultiplayerDialogType.Login));
        MultiplayerLoginDialog login = new MultiplayerLoginDialog(get("CurrentActivity"));
        login.show();
        login.findViewById(R.id.buttonGoogle).performClick();
        idleUntil(() -> state.getPools().size() == 1);

        MultiplayerMenuFragment menu = nextMenu();
        assertEquals(List.of("Play Now: Quick Game", "Lobby", "Casual Room", "Friends", "Account"), texts(menu.getView().findViewById(R.id.layoutMenuButtons)));
    }

    @Test
    public void theTableListShowsTheRoomsTablesAndJoinsOneOnATap() throws Exception {
        RawClient first = new RawClient(server, "first" + tokenCount, "first-client");
        first.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        first.send("create table", new JsonObject().put("options", Map.of("winningScore", 500, "allowBlindNil", 1)).put("publicGame", true));
        first.await("table joined");
        RawClient other = new RawClient(server, "host" + tokenCount, "host-client");
        other.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        other.send("create table", new JsonObject().put("options", Map.of("winningScore", 250, "allowBlindNil", 0)).put("publicGame", true));
        String tableUuid = other.await("table joined").getParameterJson().getJsonObject("table").getString("uuid");

        click(enter().getView().findViewById(R.id.layoutMenuButtons), "Lobby");
        TableListMenuFragment tableList = (TableListMenuFragment) nextMenu();
        idleUntil(() -> tableList.getTableListView().getChildCount() == 2);
        TableListView tables = tableList.getTableListView();
        int last = 0;
        for (int i = 0; i < tables.getChildCount(); i++) {
            String name = ((TextView) tables.getChildAt(i).findViewById(R.id.textViewTableName)).getText().toString();
            int displayId = Integer.parseInt(name.substring(name.indexOf('#') + 1));
            assertTrue(displayId > last);
            last = displayId;
        }
        View table = tables.getChildAt(tables.getChildCount() - 1);
        assertEquals("250 Points, No Blind Nil", ((TextView) table.findViewById(R.id.textViewTableOptions)).getText().toString());

        table.performClick();
        idleUntil(() -> state.getCurrentTable() != null);
        assertEquals(tableUuid, state.getCurrentTable().getUuid());
        assertTrue(tableList.getActivity().isFinishing());

        // Leaving the table brings the table list back.
        controller.leaveTable();
        assertTrue(nextMenu() instanceof TableListMenuFragment);
        other.close();
        first.close();
    }

    @Test
    public void createTableSendsTheChosenOptionsAndPlayNowJoinsAPool() {
        click(enter().getView().findViewById(R.id.layoutMenuButtons), "Casual Room");
        TableListMenuFragment tableList = (TableListMenuFragment) nextMenu();
        shadowOf(tableList.getActivity()).clickMenuItem(R.id.actionNewTable);
        CreateTableMenuFragment createTable = (CreateTableMenuFragment) nextMenu();

        // The defaults: 500 points, blind nil, private; then 750 is chosen.
        AppKeyValueStore store = get("KeyValueStore");
        assertEquals(500, store.getInt("Multiplayer:WinningScoreKey"));
        ((androidx.preference.ListPreference) ((androidx.preference.PreferenceFragmentCompat) createTable.getChildFragmentManager()
                .findFragmentByTag("GameOptionsFragment")).findPreference("Multiplayer:WinningScoreKey")).setValue("750");
        shadowOf(createTable.getActivity()).clickMenuItem(R.id.actionCreateTable);
        idleUntil(() -> state.getCurrentTable() != null);
        assertEquals(750, ((Number) state.getCurrentTable().getOptions().get("winningScore")).intValue());
        assertEquals(1, ((Number) state.getCurrentTable().getOptions().get("allowBlindNil")).intValue());
        assertFalse(state.getCurrentTable().isPublicGame());
        assertEquals("casual", state.getCurrentRoom().getUniqueId());

        controller.leaveTable();
        nextMenu().getActivity().onBackPressed();
        click(nextMenu().getView().findViewById(R.id.layoutMenuButtons), "Play Now: Quick Game");
        idleUntil(() -> state.getCurrentTable() != null);
        assertTrue(state.getCurrentTable().isMatchmaking());
    }
}
