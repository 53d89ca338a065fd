/*
 * Feeds single multiplayer messages to the DelegatingMessageHandler and checks what they change.
 * Each message first makes a round trip through GameMessage bytes. The effects checked are the
 * room connection's flags, MultiplayerState, what the RecordingUiDelegate recorded and which
 * notifications were posted. setUp creates the recorder and the Spades delegate, then fetches the
 * shared objects by global id from DependencyInjector. It also subscribes to four notification
 * names so the tests can read what was posted, in order.
 */
package com.ixdaria.multiplayer;

import static com.ixdaria.multiplayer.MultiplayerTestSupport.*;
import static org.junit.Assert.*;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.spades.multiplayer.SpadesMultiplayerDelegate;
import com.ixdaria.multiplayer.handler.DelegatingMessageHandler;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The branches of the message handlers, fed messages as the connections hand them on.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlersTest {
    /**
     * Holds the alerts, chats, confirm titles and dialog types the handlers raised, which the
     * assertions read.
     */
    RecordingUiDelegate ui;
    DelegatingMessageHandler handler;
    MultiplayerState state;
    ServerConnection room;
    /**
     * Notifications of the four names subscribed in setUp, in the order they were posted. Tests
     * often read the last one.
     */
    final List<Notification> posted = new ArrayList<>();

    @Before
    public void setUp() {
        ui = new RecordingUiDelegate();
        // Built only for what its constructor does. The lookups below run after it.
        new SpadesMultiplayerDelegate();
        handler = (DelegatingMessageHandler) DependencyInjector.getObjectWithGlobalId("DelegatingMessageHandler");
        state = (MultiplayerState) DependencyInjector.getObjectWithGlobalId("MultiplayerState");
        room = (ServerConnection) DependencyInjector.getObjectWithGlobalId("RoomServerConnection");
        NotificationCenter center = (NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter");
        // Only these names are recorded; notifications of any other name never reach posted.
        for (String name : new String[] {"ConnectedToServerNotification", "ServerConnectionRefusedNotification", "MultiplayerCurrentTableUpdatedNotification", "MultiplayerRoomTablesUpdatedNotification"}) {
            center.addObserver(posted::add, name);
        }
    }

    /** As read off the wire. */
    private void handle(String name, JsonObject parameters) {
        // Converting to bytes and back gives the handler the same kind of GameMessage a connection
        // would pass on. The IOException becomes unchecked so tests don't have to declare it.
        try {
            handler.handle(GameMessage.fromBytes(new GameMessage(name, parameters).toBytes()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seat 0 always carries this app's uuid, so the local player sits at every table this builds.
     * For players = 3 the seats are P0 (this app), P1 with client uuid "c1", and P2 with "c2".
     */
    private static JsonObject table(String uuid, int players) {
        JsonObject table = new JsonObject().put("uuid", uuid).put("displayId", 1);
        List<JsonObject> seats = new ArrayList<>();
        for (int i = 0; i < players; i++) {
            seats.add(new JsonObject().put("name", "P" + i).put("position", i).put("clientUuid", i == 0 ? AndroidUtils.getAppUuid() : "c" + i));
        }
        return table.put("players", seats);
    }

    @Test
    public void joinAnswersCountOnlyForThisClientAndRefusalsCarryTheUpgrade() {
        JsonObject accepted = new JsonObject().put("type", "joinServerAccepted").put("serverType", "RoomServer").put("serverInstanceUuid", "s")
                .put("serverInstancePublicHost", "127.0.0.1").put("serverInstancePublicPort", 1);

        // Marks a join as pending, as a connection does while it waits for the answer.
        room.setConnecting(true);
        // An acceptance addressed to another client leaves the room unconnected and still clears
        // the connecting flag.
        handle("send data", accepted.put("clientUuid", "someone-else"));
        assertFalse(room.isConnected());
        assertFalse(room.isConnecting());

        room.setConnecting(true);
        handle("send data", accepted.put("clientUuid", AndroidUtils.getAppUuid()));
        // A second acceptance while already connected posts no second
        // ConnectedToServerNotification, as the count of 1 below shows.
        handle("send data", accepted);
        assertTrue(room.isConnected());
        assertEquals(1, posted.stream().filter(n -> n.getName().equals("ConnectedToServerNotification")).count());

        room.setConnected(false);
        room.setConnecting(true);
        // The rejection's suggestedAction is carried in the notification's user info, and no title
        // key is added.
        handle("send data", new JsonObject().put("type", "joinServerRejected").put("serverType", "RoomServer").put("userMessage", "Old").put("suggestedAction", "upgrade"));
        Notification refused = posted.get(posted.size() - 1);
        assertEquals("ServerConnectionRefusedNotification", refused.getName());
        assertEquals("upgrade", refused.getUserInfoKey("suggestedAction"));
        assertNull(refused.getUserInfoKey("title"));
    }

    @Test
    public void queuedMessagesWaitForAnActivityAndExitDropsThem() {
        // Registering null as CurrentActivity means no activity is on screen. The alert is then
        // held back, while the chat is still recorded. The second chat has the same uniqueId "u1"
        // and is recorded only once.
        DependencyInjector.registerObject(null, "CurrentActivity");
        handle("alert", new JsonObject().put("userMessage", "first"));
        handle("chat", new JsonObject().put("sender", "A").put("message", "hi").put("uniqueId", "u1"));
        handle("chat", new JsonObject().put("sender", "A").put("message", "hi").put("uniqueId", "u1"));
        assertEquals(1, ui.chats.size());
        assertTrue(ui.alerts.isEmpty());

        showActivity();
        // Once an activity is shown, the held alert comes out with the "Multiplayer: " prefix.
        assertEquals(List.of("Multiplayer: first"), ui.alerts);

        DependencyInjector.registerObject(null, "CurrentActivity");
        handle("alert", new JsonObject().put("userMessage", "second"));
        ((NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter")).postNotification("ExitMultiplayerNotification", null);
        showActivity();
        assertEquals(1, ui.alerts.size());
    }

    @Test
    public void tableUpdatesGoToTheCurrentTableOrTheRoomList() {
        showActivity();
        // The JSON is parsed from its own text, so the current table gets a separate copy of the
        // table built here.
        state.setCurrentTable(new com.ixdaria.multiplayer.state.TableInfo(new JsonObject(table("mine", 1).toString())));
        // An update for a table other than the current one goes into the room's table list. The
        // current table's single player stays as it was.
        handle("table update", new JsonObject().put("table", table("other", 2)));
        assertEquals(1, state.getPlayerInfos().size());
        assertEquals(2, state.getRoomTables().get("other").getPlayers().size());

        // An update for the current table replaces its player list and posts a notification with
        // the table's uuid under MultiplayerTableUuidUserInfoKey.
        handle("table update", new JsonObject().put("table", table("mine", 3)));
        assertEquals(3, state.getPlayerInfos().size());
        assertEquals("mine", posted.get(posted.size() - 1).getUserInfoKey("MultiplayerTableUuidUserInfoKey"));

        // A userMessage becomes the alert "Game Not Started: ...". The reason outOfTokens instead
        // opens the OutOfTokens dialog and adds no alert.
        handle("start game failed", new JsonObject().put("userMessage", "Not now."));
        handle("start game failed", new JsonObject().put("reason", "outOfTokens"));
        assertEquals(List.of("Game Not Started: Not now."), ui.alerts);
        assertEquals(List.of(MultiplayerDialogType.OutOfTokens), ui.dialogs);
    }
}
