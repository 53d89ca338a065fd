/*
 * Walks through the multiplayer screens as a player would, against the server provided by
 * StandInServerTest. When the app opens a menu, it starts a MultiplayerMenuActivity.
 * nextMenuIntent takes that intent from Robolectric's started-activity queue, and nextMenu builds
 * the activity so its fragment can be clicked. The UI delegate only records which dialog was
 * requested, so tests build and show the login, consent and report dialogs themselves. RawClient
 * plays the other people, and the helpers find views by text or popup title and fail with what
 * they did find.
 */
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
import com.ixdaria.multiplayer.ui.CreateTableMenuFragment;
import com.ixdaria.multiplayer.ui.EditProfileMenuFragment;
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

import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.multiplayer.standin.StandInAccounts;
import com.ixdaria.multiplayer.ui.AccountMenuFragment;
import com.ixdaria.multiplayer.ui.AddTokensMenuFragment;
import com.ixdaria.multiplayer.ui.ChatActivity;
import com.ixdaria.multiplayer.ui.ChatFragment;
import com.ixdaria.multiplayer.ui.MultiplayerGameOptionsFragment;
import com.ixdaria.multiplayer.ui.MultiplayerNavController;
import com.ixdaria.multiplayer.ui.RatingMenuFragment;
import com.ixdaria.multiplayer.ui.friend.InviteFriendsToGameMenuFragment;
import com.ixdaria.multiplayer.ui.friend.JoinFriendMenuFragment;
import com.ixdaria.multiplayer.ui.invite.NotificationHandlerActivity;
import com.ixdaria.notification.NotificationCenter;
import com.revenuecat.purchases.StandInCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.HashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The multiplayer screens, as the player goes through them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerScreensTest extends StandInServerTest {
    /**
     * Static, so names built from it, such as "first" + testNumber, differ from test to test.
     */
    static int testNumber;

    RecordingUiDelegate ui;
    Activity activity;
    MultiplayerController<?> controller;
    MultiplayerState state;
    ServerConnection room;

    @Before
    public void setUp() {
        ui = new RecordingUiDelegate();
        new SpadesMultiplayerDelegate();
        new SpadesMultiplayerMenuFragmentFactory();
        testNumber++;
        activity = showActivity();
        controller = (MultiplayerController<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerController");
        state = (MultiplayerState) DependencyInjector.getObjectWithGlobalId("MultiplayerState");
        room = (ServerConnection) DependencyInjector.getObjectWithGlobalId("RoomServerConnection");
    }

    @After
    public void tearDown() {
        controller.disconnectMultiplayer();
    }

    /**
     * The cast is unchecked, so a wrong expected type only fails when the caller uses the result.
     */
    static <T> T get(String id) {
        @SuppressWarnings("unchecked")
        T object = (T) DependencyInjector.getObjectWithGlobalId(id);
        return object;
    }

    /** The intent of the menu the app opened last (the ones opened before it are dropped). */
    static Intent nextMenuIntent() {
        // Drains the whole started-activity queue, so intents skipped here, such as share
        // choosers, can't turn up in a later call. The first menu intent taken is the one kept.
        Intent intent = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent == null && started.getComponent() != null && started.getComponent().getClassName().equals(MultiplayerMenuActivity.class.getName())) {
                intent = started;
            }
        }
        assertNotNull("no menu shown", intent);
        return intent;
    }

    /** The menu the app opened last, on screen. */
    static MultiplayerMenuFragment nextMenu() {
        // setup() takes the activity through create, start and resume, so the fragment's view
        // exists when it is returned.
        return Robolectric.buildActivity(MultiplayerMenuActivity.class, nextMenuIntent()).setup().get().getFragment();
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child must be a TextView, otherwise the cast throws.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Clicks the first child whose text matches exactly, then stops.
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        fail("no " + text + " in " + texts(group));
    }

    /** Enters multiplayer through the login dialog as a new account, which leaves its player image as it is: the main menu comes up. */
    MultiplayerMainMenuFragment enter() {
        MultiplayerConnectionController connection = get("MultiplayerConnectionController");
        connection.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        // The delegate only records that a login was asked for, so the dialog is built and clicked
        // here.
        idleUntil(() -> ui.dialogs.contains(MultiplayerDialogType.Login));
        MultiplayerLoginDialog login = new MultiplayerLoginDialog(get("CurrentActivity"));
        login.show();
        login.findViewById(R.id.buttonGoogle).performClick();
        answerGoogleSignIn(activity, true);
        idleUntil(() -> state.getPools().size() == 1);
        // A new account first gets the profile editor. Backing out of it shows the main menu,
        // which is what the next menu call returns.
        nextMenu().getActivity().onBackPressed();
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
        // Runs what the cancel click posted to the main looper before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ui.dialogs.contains(MultiplayerDialogType.Login));
        assertFalse(room.isConnected() || room.isConnecting());

        connection.connectToMultiplayer(MultiplayerConnectionMode.MultiplayerMenu);
        // Declining leaves no stored consent, so a second connect asks again, and the list now
        // holds two consent requests.
        idleUntil(() -> ui.dialogs.size() == 2);
        consent = new MultiplayerGDPRConsentDialog(get("CurrentActivity"));
        consent.show();
        consent.findViewById(R.id.buttonConfirm).performClick();
        // Confirming stores the consent flag at once, before the login is requested.
        assertTrue(((AppKeyValueStore) get("KeyValueStore")).getBoolean("GDPRAccountConsentKey"));
        idleUntil(() -> ui.dialogs.contains(MultiplayerDialogType.Login));
        MultiplayerLoginDialog login = new MultiplayerLoginDialog(get("CurrentActivity"));
        login.show();
        login.findViewById(R.id.buttonGoogle).performClick();
        answerGoogleSignIn(activity, true);
        idleUntil(() -> state.getPools().size() == 1);

        // A new account sets up its player image first, over the main menu.
        MultiplayerMenuFragment menu = nextMenu();
        assertTrue(menu instanceof EditProfileMenuFragment);
        menu.getActivity().onBackPressed();
        menu = nextMenu();
        // The main menu's buttons in order. Rooms and the pool come from the server's lists.
        assertEquals(List.of("Play Now: Quick Game", "Lobby", "Casual Room", "Friends", "Account"), texts(menu.getView().findViewById(R.id.layoutMenuButtons)));

        // Backing out of the main menu leaves multiplayer.
        menu.getActivity().onBackPressed();
        assertTrue(ui.exited);
        assertFalse(room.isConnected());
    }

    @Test
    public void theTableListShowsTheRoomsTablesAndJoinsOneOnATap() throws Exception {
        // Two public tables made by other clients. The test joins the second one, which has 250
        // points and no blind nil.
        RawClient first = new RawClient(server, "first" + testNumber, "first-client");
        first.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        first.send("create table", new JsonObject().put("options", Map.of("winningScore", 500, "allowBlindNil", 1)).put("publicGame", true));
        first.await("table joined");
        RawClient other = new RawClient(server, "host" + testNumber, "host-client");
        other.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        other.send("create table", new JsonObject().put("options", Map.of("winningScore", 250, "allowBlindNil", 0)).put("publicGame", true));
        String tableUuid = other.await("table joined").getParameterJson().getJsonObject("table").getString("uuid");

        click(enter().getView().findViewById(R.id.layoutMenuButtons), "Lobby");
        TableListMenuFragment tableList = (TableListMenuFragment) nextMenu();
        idleUntil(() -> tableList.getTableListView().getChildCount() >= 2);
        TableListView tables = tableList.getTableListView();
        // Rows must be sorted by the number after '#' in the name, rising. last starts at 0, so
        // the first id must be at least 1.
        int last = 0;
        for (int i = 0; i < tables.getChildCount(); i++) {
            String name = ((TextView) tables.getChildAt(i).findViewById(R.id.textViewTableName)).getText().toString();
            int displayId = Integer.parseInt(name.substring(name.indexOf('#') + 1));
            assertTrue(displayId > last);
            last = displayId;
        }
        // The last row is the later table, and its options are written out in words.
        View table = tables.getChildAt(tables.getChildCount() - 1);
        assertEquals("250 Points, No Blind Nil", ((TextView) table.findViewById(R.id.textViewTableOptions)).getText().toString());

        table.performClick();
        idleUntil(() -> state.getCurrentTable() != null);
        assertEquals(tableUuid, state.getCurrentTable().getUuid());
        // Joining a table closes the table list.
        assertTrue(tableList.getActivity().isFinishing());

        // Leaving the table brings the table list back.
        controller.leaveTable();
        // Leaving opens the table list again.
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
        // Without a stored choice the default is 500. The preference is then changed through its
        // own ListPreference, as a tap would do.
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
        // After leaving, the table list is shown; backing out of it brings up the main menu.
        nextMenu().getActivity().onBackPressed();
        click(nextMenu().getView().findViewById(R.id.layoutMenuButtons), "Play Now: Quick Game");
        idleUntil(() -> state.getCurrentTable() != null);
        assertTrue(state.getCurrentTable().isMatchmaking());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    StandInAccounts.Account me() {
        // The server's account for the user id it has for this app's uuid.
        return server.getAccounts().get(server.getGameServer().getUserId(AndroidUtils.getAppUuid()));
    }

    /** The row of the friend list at that position. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row each call. That row shows the
        // adapter's current data and is not one of the list's own children.
        return list.getAdapter().getView(position, null, list);
    }

    static void choose(String title) {
        // Picks the first item whose title starts with the text, so titles with something added
        // after it still match. The item's listener is called directly.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().startsWith(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            items.append(popup.getMenu().getItem(i).getTitle()).append("|");
        }
        fail("no " + title + " in " + items);
    }

    /** A fragment shown in an activity of its own. */
    static <F extends Fragment> F show(Class<? extends AppCompatActivity> activityClass, F fragment) {
        // commitNow adds the fragment at once, so its view exists when this returns.
        AppCompatActivity activity = Robolectric.buildActivity(activityClass).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * An activity for ChatFragment to sit in; it records whether hideChat was called.
     */
    public static class ChatHost extends AppCompatActivity implements ChatActivity {
        boolean chatHidden;

        public void hideChat() {
            chatHidden = true;
        }
    }

    @Test
    public void friendsAreListedRequestedUnfriendedInvitedAndJoined() throws Exception {
        MultiplayerMainMenuFragment main = enter();
        StandInAccounts accounts = server.getAccounts();
        RawClient pal = new RawClient(server, "pal" + testNumber, "pal-client");
        accounts.makeFriends(me(), accounts.get(pal.userId));

        click(main.getView().findViewById(R.id.layoutMenuButtons), "Friends");
        JoinFriendMenuFragment friends = (JoinFriendMenuFragment) nextMenu();
        ListView list = friends.getFriendStatusListView();
        // Row 0 holds the friend request button, and row 1 is the friend, so a count of 2 means
        // the friend is listed.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View palRow = row(list, 1);
        assertEquals("Online", text(palRow, R.id.textViewPlayerStatus));
        // The join button stays invisible while the friend sits at no table.
        assertEquals(View.INVISIBLE, palRow.findViewById(R.id.buttonJoinPlayer).getVisibility());

        palRow.findViewById(R.id.buttonPlayerPopupMenu).performClick();
        choose("Unfriend");
        ui.lastConfirm.run();
        idleUntil(() -> me().friends.isEmpty());

        // A friend request: the link goes out through another app; a player opening it befriends the sender.
        row(list, 0).findViewById(R.id.sendFriendRequestsButton).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String link = "spades://friend?userId=" + me().userId;
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        Map<String, Object> opened = new HashMap<>();
        // The app opening a friend link is played by posting the URL notification with a Uri. It
        // befriends the link's user and shows a "Friend Added" alert.
        opened.put("AppDidOpenURLUserInfoKey", Uri.parse("spades://friend?userId=" + pal.userId));
        ((NotificationCenter) get("NotificationCenter")).postNotification("AppDidOpenURLNotification", null, opened);
        idleUntil(() -> ui.alerts.size() == 1);
        assertTrue(ui.alerts.get(0).startsWith("Friend Added"));
        assertTrue(me().friends.contains(pal.userId));

        // Invited to this player's table.
        controller.joinRoom("lobby");
        controller.createTable(new HashMap<>(Map.of("winningScore", 500, "allowBlindNil", 1)), false);
        idleUntil(() -> state.getCurrentTable() != null);
        ((MultiplayerNavController) get("MultiplayerNavController")).showInviteFriends();
        InviteFriendsToGameMenuFragment invite = (InviteFriendsToGameMenuFragment) nextMenu();
        ListView inviteList = invite.getFriendStatusListView();
        // Three rows: the "Online Friends" header, the friend, and one more. Tapping row 1 selects
        // the friend, and sending delivers a push whose invite carries this table's uuid as "tid".
        idleUntil(() -> inviteList.getAdapter().getCount() == 3);
        assertEquals("Online Friends", text(row(inviteList, 0), R.id.textViewTitle));
        row(inviteList, 1).performClick();
        shadowOf(invite.getActivity()).clickMenuItem(R.id.actionSendInvitations);
        assertEquals(state.getCurrentTable().getUuid(), pal.await("push notification").getParameterJson().getJsonObject("userInfo").getJsonObject("invite").getString("tid"));

        // The friend's own table is joined from the list.
        controller.leaveTable();
        pal.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        pal.send("create table", new JsonObject().put("options", Map.of("winningScore", 250, "allowBlindNil", 1)).put("publicGame", false));
        String palTable = pal.await("table joined").getParameterJson().getJsonObject("table").getString("uuid");
        // A refresh shows the friend as "At a table", and the join button then takes this player
        // to that table.
        friends.refreshFriendsList();
        idleUntil(() -> "At a table".equals(text(row(list, 1), R.id.textViewPlayerStatus)));
        row(list, 1).findViewById(R.id.buttonJoinPlayer).performClick();
        idleUntil(() -> state.getCurrentTable() != null && state.getCurrentTable().getUuid().equals(palTable));
        pal.close();
    }

    @Test
    public void theAccountShowsTokensAndRatingSellsNothingUnpaidAndDeletesTheAccount() {
        // Offers one token pack so the store shows exactly one item.
        StandInCatalog.offer("tokens10", "10 Tokens (Spades)", "$0.99");
        click(enter().getView().findViewById(R.id.layoutMenuButtons), "Account");
        AccountMenuFragment account = (AccountMenuFragment) nextMenu();
        long userId = me().userId;

        account.findChildFragmentById(R.id.fragmentTokens).getView().performClick();
        AddTokensMenuFragment tokens = (AddTokensMenuFragment) nextMenu();
        ViewGroup store = tokens.getView().findViewById(R.id.tokenStoreContainer);
        idleUntil(() -> store.getChildCount() == 1 && text(tokens.getView(), R.id.textTokenCount).equals("10"));
        assertEquals("$0.99", text(store.getChildAt(0), R.id.buttonPurchaseItem));
        store.getChildAt(0).findViewById(R.id.buttonPurchaseItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase does not go through, so the balance stays at StartingTokens.
        assertEquals(StandInAccounts.StartingTokens, me().tokens);
        tokens.getActivity().onBackPressed();

        account = (AccountMenuFragment) nextMenu();
        account.findChildFragmentById(R.id.fragmentRating).getView().performClick();
        RatingMenuFragment rating = (RatingMenuFragment) nextMenu();
        idleUntil(() -> text(rating.getView(), R.id.textViewRating).equals("1200"));
        rating.getActivity().onBackPressed();

        account = (AccountMenuFragment) nextMenu();
        account.findChildFragmentById(R.id.fragmentDeleteAccount).getView().performClick();
        // Confirming deletes the account on the server, disconnects the room and logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.getAccounts().get(userId) == null);
        idleUntil(() -> !room.isConnected());
        assertFalse(((AccountService) get("AccountService")).isLoggedIn());
    }

    @Test
    public void editProfileChangesTheAvatarThroughTheAccountService() {
        click(enter().getView().findViewById(R.id.layoutMenuButtons), "Account");
        ((AccountMenuFragment) nextMenu()).findChildFragmentById(R.id.fragmentEditProfile).getView().performClick();
        ActivityController<MultiplayerMenuActivity> profile = Robolectric.buildActivity(MultiplayerMenuActivity.class, nextMenuIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The player's own image and its header come first, then the first avatar set's header and images.
        ListView list = profile.get().findViewById(R.id.avatarSelectionGridListView);
        // Row 3 holds avatar images, and child 2 is one of them.
        View avatar = ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(2);
        avatar.performClick();
        // Pausing the activity is what is followed by the save here. The wait compares the view's
        // tag with the account's stored avatar name.
        profile.pause();
        idleUntil(() -> avatar.getTag().equals(me().avatarName));
    }

    @Test
    public void theTablePanelShowsTheSeatsAndItsButtonsWork() throws Exception {
        enter();
        controller.joinRoom("lobby");
        controller.createTable(new HashMap<>(Map.of("winningScore", 500, "allowBlindNil", 1)), false);
        idleUntil(() -> state.getCurrentTable() != null);
        RawClient other = new RawClient(server, "seat" + testNumber, "seat-client");
        other.send("join table", new JsonObject().put("tableUuid", state.getCurrentTable().getUuid()));
        idleUntil(() -> state.getPlayerInfos().size() == 2);

        // The panel is shown on its own, in a plain AppCompatActivity.
        View panel = show(AppCompatActivity.class, new MultiplayerGameOptionsFragment()).getView();
        assertEquals("Lobby #" + state.getCurrentTable().getDisplayId() + " (Private)", text(panel, R.id.textViewTableName));
        assertEquals("500 Pts, Blind Nil", text(panel, R.id.textViewTableOptions));
        idleUntil(() -> text(panel, R.id.tokenCountTextView).equals("10 Tokens"));
        // This player is drawn at the bottom, the other at the right, and the empty seat on top
        // shows its empty label.
        assertEquals(me().displayName, text(panel.findViewById(R.id.bottomPlayerView), R.id.playerNameLabel));
        String otherName = server.getAccounts().get(other.userId).displayName;
        assertEquals(otherName, text(panel.findViewById(R.id.rightPlayerView), R.id.playerNameLabel));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.topPlayerView).findViewById(R.id.emptyLabel).getVisibility());

        // Ready, then wait again.
        panel.findViewById(R.id.buttonStartGame).performClick();
        idleUntil(() -> state.getCurrentTable().getSelfPlayer().isReadyToPlay());
        // The label only changes after work posted on the main looper has run, and one second of
        // idling covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Wait for Players", text(panel, R.id.buttonStartGame));
        panel.findViewById(R.id.buttonStartGame).performClick();
        idleUntil(() -> !state.getCurrentTable().getSelfPlayer().isReadyToPlay());

        // Sit in the empty seat opposite.
        panel.findViewById(R.id.topPlayerView).findViewById(R.id.menuButton).performClick();
        choose("Sit Here");
        idleUntil(() -> state.getSelfPlayerPosition() == com.ixdaria.games.state.PlayerPosition.North);

        // Report abuse: "Other" wants a text.
        for (int seat : new int[] {R.id.leftPlayerView, R.id.topPlayerView, R.id.rightPlayerView}) {
            View name = panel.findViewById(seat).findViewById(R.id.playerNameLabel);
            if (name.getVisibility() == View.VISIBLE && ((TextView) name).getText().toString().equals(otherName)) {
                panel.findViewById(seat).findViewById(R.id.menuButton).performClick();
            }
        }
        choose("Report Abuse");
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.radioButtonOther).performClick();
        // With "Other" chosen, the send button stays off until some text is typed.
        assertFalse(report.findViewById(R.id.buttonSendReport).isEnabled());
        ((EditText) report.findViewById(R.id.editTextAdditionalInfo)).setText("Rude");
        report.findViewById(R.id.buttonSendReport).performClick();
        idleUntil(() -> !server.getAccounts().getAbuseReports().isEmpty());
        Map<String, String> abuse = server.getAccounts().getAbuseReports().get(0);
        assertEquals(List.of("Other", "Rude", Long.toString(other.userId)), List.of(abuse.get("abuseType"), abuse.get("additionalInfo"), abuse.get("reportedUserId")));

        // Make public.
        panel.findViewById(R.id.buttonPublicGame).performClick();
        // Making the table public needs the confirm. After it, the button is gone.
        ui.lastConfirm.run();
        idleUntil(() -> state.getCurrentTable().isPublicGame());
        assertEquals(View.GONE, panel.findViewById(R.id.buttonPublicGame).getVisibility());
        other.close();
    }

    @Test
    public void chatSendsPhrasesAndTextShowsMessagesAndTurnsOff() throws Exception {
        enter();
        controller.joinRoom("lobby");
        controller.createTable(new HashMap<>(Map.of("winningScore", 500, "allowBlindNil", 1)), false);
        idleUntil(() -> state.getCurrentTable() != null);
        RawClient other = new RawClient(server, "chat" + testNumber, "chat-client");
        other.send("join table", new JsonObject().put("tableUuid", state.getCurrentTable().getUuid()));
        idleUntil(() -> state.getPlayerInfos().size() == 2);

        View chat = show(ChatHost.class, new ChatFragment()).getView();
        ViewGroup phrases = chat.findViewById(R.id.layoutCannedButtons);
        // The first phrase is sent as chat. The next phrase stays off for a cooldown, and 5
        // seconds of idling ends it.
        phrases.getChildAt(0).performClick();
        assertEquals("Good Luck", other.await("chat").getParameterJson().getString("message"));
        assertFalse(phrases.getChildAt(1).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(phrases.getChildAt(1).isEnabled());

        EditText message = chat.findViewById(R.id.editTextMessage);
        message.setText("Hello there");
        // The IME send action sends the typed text, just as a tap on a send button would.
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Hello there", other.await("chat").getParameterJson().getString("message"));

        other.send("chat", new JsonObject().put("sender", "Other").put("message", "Hi!").put("senderId", Long.toString(other.userId)));
        ListView messages = chat.findViewById(R.id.listViewMessages);
        // Two sent messages plus the incoming one make three rows, and the incoming one is last.
        idleUntil(() -> messages.getAdapter().getCount() == 3);
        assertEquals("Other: Hi!", text(row(messages, 2), R.id.textViewMessage));

        chat.findViewById(R.id.buttonEnableChat).performClick();
        // Turning chat off empties the list, relabels the button and turns off the phrases.
        assertEquals(0, messages.getAdapter().getCount());
        assertEquals("Turn On Chat", text(chat, R.id.buttonEnableChat));
        assertFalse(phrases.getChildAt(0).isEnabled());
        chat.findViewById(R.id.buttonEnableChat).performClick();
        other.close();
    }

    @Test
    public void whileMatchmakingCannedPhrasesAreLimitedPerHand() {
        enter();
        controller.joinPool(state.getPools().get(0).toMap());
        idleUntil(() -> state.getCurrentTable() != null);
        ChatFragment fragment = show(ChatHost.class, new ChatFragment());
        ViewGroup phrases = fragment.getView().findViewById(R.id.layoutCannedButtons);
        // Each phrase is followed by 5 seconds of idling, so only the per-hand limit can stop the
        // next one.
        for (int i = 0; i < 3; i++) {
            phrases.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // The cooldown is over, the hand's phrases are used up.
        assertTrue(((ChatHost) fragment.getActivity()).chatHidden);
        assertFalse(phrases.getChildAt(0).isEnabled());
    }

    @Test
    public void aNotificationTappedOutsideTheAppAcceptsItsInvitation() throws Exception {
        // As the app's delegate does with an activity on screen.
        ui = new RecordingUiDelegate() {
            @Override
            public void handleExternalPushNotificationUserInfo(Map<String, Object> userInfo) {
                ((NotificationCenter) get("NotificationCenter")).postNotification("ExternalRemoteNotification", userInfo);
            }
        };
        enter();
        RawClient pal = new RawClient(server, "host" + testNumber, "inviter-client");
        pal.send("join room", new JsonObject().put("roomUniqueId", "lobby"));
        pal.send("create table", new JsonObject().put("options", Map.of("winningScore", 500, "allowBlindNil", 1)).put("publicGame", false));
        String tableUuid = pal.await("table joined").getParameterJson().getJsonObject("table").getString("uuid");

        // The invite names the inviter's user id, the room and the table. "aps" carries the alert
        // text.
        HashMap<String, Object> invite = new HashMap<>(Map.of("uid", pal.userId, "rid", "lobby", "tid", tableUuid));
        HashMap<String, Object> userInfo = new HashMap<>(Map.of("invite", invite, "aps", new HashMap<>(Map.of("alert", "Join me!"))));
        // The activity gets the user info under "NotificationUserInfo". Accepting the invite seats
        // this player at the inviter's table.
        Robolectric.buildActivity(NotificationHandlerActivity.class, new Intent().putExtra("NotificationUserInfo", userInfo)).setup();
        idleUntil(() -> state.getCurrentTable() != null && state.getCurrentTable().getUuid().equals(tableUuid));
        pal.close();
    }
}
