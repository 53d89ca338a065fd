package com.ixdaria.multiplayer;

import static com.ixdaria.multiplayer.MultiplayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.R;
import com.ixdaria.android.google.AstarMessagingService;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.json.JsonArchiver;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController.MultiplayerConnectionMode;
import com.ixdaria.multiplayer.ui.invite.NotificationHandlerActivity;
import com.ixdaria.spades.cardgame.ui.SpadesMainActivity;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pushes, from the game connection or the messaging service, as the app's multiplayer UI delegate
 * handles them; and a boot from a friend's table.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends StandInServerTest {

    ActivityController<SpadesMainActivity> main;
    MultiplayerController<?> controller;
    MultiplayerState state;
    RawClient pal;
    /**
     * Uuid of the friend's table, read from the server's "table joined" reply; invite payloads and
     * joinTable both point at it.
     */
    String palTable;

    /** The app on screen, connected as a new player; a friend at a table of their own. */
    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so the multiplayer objects
        // below are in the injector afterwards.
        main = Robolectric.buildActivity(SpadesMainActivity.class).setup();
        // The table, laid out once its GL surface is made: table updates show on it.
        DependencyInjector.getObjectWithClass(ViewportRenderer.class).onSurfaceCreated(null, null);
        controller = (MultiplayerController<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerController");
        state = (MultiplayerState) DependencyInjector.getObjectWithGlobalId("MultiplayerState");
        MultiplayerConnectionController connection = (MultiplayerConnectionController) DependencyInjector.getObjectWithGlobalId("MultiplayerConnectionController");
        // Connecting in menu mode brings up a dialog, which the next line waits for before the
        // login is answered.
        connection.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        // Choosing Google starts the sign-in activity, which answerGoogleSignIn then answers with
        // an account picked.
        connection.onLoginDialogCompleted("google");
        answerGoogleSignIn(main.get(), true);
        // One pool arriving from the server is what marks the login as finished and the lobby as
        // reachable.
        idleUntil(() -> state.getPools().size() == 1);

        // A second client that speaks the server's message protocol directly, with no app behind
        // it.
        pal = new RawClient(server, "pushpal", "pushpal-client");
        server.getAccounts().makeFriends(server.getAccounts().get(myUserId()), server.getAccounts().get(pal.userId));
        pal.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        // A private table with a winning score of 500 and blind nil allowed; the table's options
        // are sent as a map.
        pal.send("create table", new JsonObject().put("options", Map.of("winningScore", 500, "allowBlindNil", 1)).put("publicGame", false));
        // Blocks until the friend's client gets "table joined", which carries the new table's
        // uuid.
        palTable = pal.await("table joined").getParameterJson().getJsonObject("table").getString("uuid");
    }

    /** Multiplayer is left as the app leaves it (no lost-link alert waits for the next test's screen). */
    @After
    public void tearDown() throws Exception {
        pal.close();
        ((MultiplayerUiDelegate<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerUIDelegate")).terminateMultiplayerConnections();
    }

    static long myUserId() {
        return server.getGameServer().getUserId(AndroidUtils.getAppUuid());
    }

    /** A push as the messaging service gets it. */
    static void push(JsonObject userInfo) {
        // The payload travels as JSON text under the single data key "dataJsonString", the way the
        // service reads a remote message.
        Robolectric.setupService(AstarMessagingService.class).onMessageReceived(new RemoteMessage(Map.of("dataJsonString", userInfo.toString())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An invite payload: notificationId names the notification (one test reads id 4 back from the
     * notification manager), aps.alert is its text, and invite carries the friend's user id, the
     * room and the table.
     */
    JsonObject invite(int notificationId) {
        return new JsonObject().put("notificationId", notificationId).put("aps", new JsonObject().put("alert", "Pal invited you."))
                .put("invite", new JsonObject().put("uid", pal.userId).put("rid", "lobby").put("tid", palTable));
    }

    String banner() {
        TextView text = main.get().findViewById(R.id.notificationBannerText);
        // Null when the banner view is not in the hierarchy at all, which is how "no banner" is
        // asserted.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aPlayerBootedForKeepingTheTableWaitingSeesTheBootsMessageOnly() throws Exception {
        // Lowered so that the friend's client is soon offered a boot of the idle player; the loop
        // below waits for that offer.
        server.getGameServer().bootTimeoutMillis = 100;
        controller.joinTable(palTable);
        // Two player infos mean the app's player has joined the friend's table.
        idleUntil(() -> state.getPlayerInfos().size() == 2);
        // Both players must be ready before the server deals; the game object appears once it has.
        pal.send("ready", new JsonObject());
        controller.readyToStart();
        idleUntil(() -> state.getGame() != null);

        // The friend bids whenever it is their turn; this player never does, and is booted as
        // soon as the server allows it.
        BidAction bid = new BidAction();
        bid.setBidAmount(3);
        JsonArchiver archiver = new JsonArchiver();
        // The bid is encoded once and its root JSON is resent on every pass of the loop.
        archiver.encodeRootObject(bid);
        // The friend's seat, taken from the player list as an ordinal, goes into every game action
        // the friend sends.
        int palPosition = state.getPlayerInfos().stream().filter(player -> player.getUserId() == pal.userId).findFirst().get().getPosition().ordinal();
        long end = System.currentTimeMillis() + 20000;
        GameMessage message;
        do {
            assertTrue("no boot", System.currentTimeMillis() < end);
            // The bid is sent on every pass, turn or not, so the friend bids whenever the turn
            // comes round while the app's player never acts.
            pal.send("game action", new JsonObject().put("position", palPosition).put("action", archiver.getRootJson()));
            // A 20 ms poll keeps the loop turning; it ends only once the friend's client receives
            // "boot available", or fails after 20 seconds.
            message = pal.received.poll(20, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        } while (message == null || !message.getName().equals("boot available"));
        // The boot names the app's player by its client uuid.
        pal.send("boot player", new JsonObject().put("clientUuid", AndroidUtils.getAppUuid()));
        idleUntil(() -> state.getCurrentTable() == null);
        // Three more simulated seconds give any later alert, such as one for a lost link, time to
        // appear before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<String> alerts = new ArrayList<>();
        // Every alert shown during the test is counted, so an extra one of any title fails the
        // equality below.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                alerts.add(shadowOf((AlertDialog) dialog).getTitle().toString());
            }
        }
        assertEquals(List.of("Booted from Game"), alerts);
    }

    @Test
    public void anInvitationWithoutTextDoesNotHoldBackTheNextOne() throws Exception {
        // The second put replaces the invite's aps with an empty object, so this push has no alert
        // text at all.
        push(invite(5).put("aps", new JsonObject()));
        push(invite(6));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the second invitation was held back", dialog);
        // The dialog's message is the push's alert text with the join question appended.
        assertEquals("Pal invited you. Would you like to join?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void invitationsAndFriendPushesAreHandledAsTheAppStands() throws Exception {
        // This invitation comes over the friend's game connection, not through the messaging
        // service, and names the app's user id, the lobby and the table.
        pal.send("invite friends", new JsonObject().put("userIds", new JsonArray().put(myUserId())).put("roomUniqueId", "lobby").put("tableUuid", palTable));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("invited you to a game. Would you like to join?"));
        // Accepting joins the friend's table, which the wait below confirms by uuid.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> state.getCurrentTable() != null && state.getCurrentTable().getUuid().equals(palTable));

        // At a table, an invitation is dropped.
        ShadowAlertDialog.reset();
        push(invite(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Friend pushes: none when the setting says never; a banner in multiplayer, once for each id.
        AppKeyValueStore settings = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");
        // With this setting at 3 no banner appears; at 2 one does, as the next assertions check.
        settings.setInt("ASAccountFriendNotificationsShownKey", 3);
        push(new JsonObject().put("notificationId", 2).put("friendOnline", 1).put("aps", new JsonObject().put("alert", "Pal is online.")));
        assertNull(banner());
        settings.setInt("ASAccountFriendNotificationsShownKey", 2);
        push(new JsonObject().put("notificationId", 3).put("friendOnline", 1).put("aps", new JsonObject().put("alert", "Pal is online.")));
        assertEquals("Pal is online.", banner());
        // A repeat of id 3 with new text: after four simulated seconds no banner is left, so the
        // repeat did not put up a fresh one.
        push(new JsonObject().put("notificationId", 3).put("friendOnline", 1).put("aps", new JsonObject().put("alert", "Again.")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(banner());

        // Outside the app an invitation is a system notification; tapped, it is held until the app shows, then joined.
        controller.leaveTable();
        idleUntil(() -> state.getCurrentTable() == null);
        // Pausing puts the app in the background, where an invite becomes a system notification
        // instead of a dialog.
        main.pause();
        push(invite(4));
        NotificationManager manager = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved in notification 4's content PendingIntent is what a tap on that
        // notification would launch.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(4).contentIntent).getSavedIntent();
        // Only created, as a tap would start it; the join must wait until the main activity is in
        // front again.
        Robolectric.buildActivity(NotificationHandlerActivity.class, tapped).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(state.getCurrentTable());

        // Resuming the main activity lets the held invitation go through and join the friend's
        // table.
        main.resume();
        idleUntil(() -> state.getCurrentTable() != null && state.getCurrentTable().getUuid().equals(palTable));
    }
}
