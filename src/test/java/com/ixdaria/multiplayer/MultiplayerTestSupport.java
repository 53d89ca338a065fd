package com.ixdaria.multiplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.AiLevel;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationProcessor;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;
import com.ixdaria.multiplayer.standin.StandInGameServer;
import com.ixdaria.multiplayer.standin.StandInServer;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.spades.cardgame.ui.SpadesUIHumanPlayer;
import com.galroren.json.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the multiplayer tests share: the stand-in server, the app's screens replaced by a recorder,
 * a local player that moves by itself, and a second client speaking the protocol directly.
 */
class MultiplayerTestSupport {

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void idleUntil(BooleanSupplier condition) {
        // The 20000 ms deadline is fixed once, before the first check, so the whole wait is
        // bounded rather than each pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is tested at the loop head, so one that already holds returns without
            // any idling; otherwise the test fails with "timed out" at the first pass after the
            // deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs what is queued on the main looper, such as the moves posted by
            // playForTheLocalPlayer; without it that work never runs and the condition may never
            // change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives other threads, such as RawClient's socket reader, time to
                // deliver before the next check.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked because this helper declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The screens: alerts, dialogs and confirmations are recorded; a new game is started. */
    static class RecordingUiDelegate implements MultiplayerUiDelegate<CardGame<?, ?>> {
        /**
         * These lists keep calls in the order they arrive, so a test can check both which screens
         * appeared and in what sequence.
         */
        final List<String> alerts = new ArrayList<>();
        final List<MultiplayerDialogType> dialogs = new ArrayList<>();
        final List<String> confirmTitles = new ArrayList<>();
        /**
         * Only the latest confirm action is kept; running it stands for pressing the confirm
         * button, and the cancel action is never kept.
         */
        Runnable lastConfirm;
        final List<ChatMessage> chats = new ArrayList<>();
        boolean exited;

        RecordingUiDelegate() {
            // The delegate registers itself under "MultiplayerUIDelegate" when it is built, so no
            // separate registration step is needed.
            DependencyInjector.registerObject(this, "MultiplayerUIDelegate");
            // The app's table, laid out once its GL surface is made: table updates show on it.
            DependencyInjector.getObjectWithClass(ViewportRenderer.class).onSurfaceCreated(null, null);
        }

        /** Registered as "Game", as the app's lifecycle manager does; its table is not shown here. */
        public void startNewGame(CardGame<?, ?> game) {
            // The processor is paused and the game is registered before startGame, so anything
            // that looks up "Game" while the game starts finds this one.
            DependencyInjector.getObjectWithClass(GameNotificationProcessor.class).setPaused(true);
            DependencyInjector.registerObject(game, "Game");
            game.startGame();
        }
        public void joinMultiplayerTable() { }
        public void leaveMultiplayerTable() { }
        public void leaveMultiplayerTableAndRejoinPool(Map<String, Object> poolInfo) { }
        public void leaveMultiplayerTableFromUI() { }
        public void playerDisconnected(Player player) { }
        public void playersJoinedGame(List<PlayerInfo> playerInfos) { }
        /**
         * The completion handler runs at once, so whatever waits for the sender's image is never
         * left pending.
         */
        public void updateSenderUserImageForChatMessage(ChatMessage chatMessage, CompletionHandler completionHandler) { completionHandler.onCompleted(); }
        public void receivedChatMessage(ChatMessage chatMessage) { chats.add(chatMessage); }
        public void displayDialog(MultiplayerDialogType dialogType) { dialogs.add(dialogType); }
        public void displayModalProgress(String message) { }
        public void hideModalProgress() { }
        /**
         * Title and message are joined as "title: message", so one string match checks both.
         */
        public void displayAlert(String title, String message) { alerts.add(title + ": " + message); }
        /**
         * Each overload with a completion handler or afterTransition comes down to the
         * two-argument form; those handlers are never run and the flag is ignored.
         */
        public void displayAlert(String title, String message, boolean afterTransition) { displayAlert(title, message); }
        public void displayAlert(String title, String message, Runnable completionHandler) { displayAlert(title, message); }
        public void displayAlert(String title, String message, Runnable completionHandler, boolean afterTransition) { displayAlert(title, message); }
        public void displayConfirmDialog(String title, String message, String cancelTitle, Runnable cancel, String confirmTitle, Runnable confirm) {
            confirmTitles.add(title);
            lastConfirm = confirm;
        }
        public void displayConfirmDialog(String title, String message, String cancelTitle, Runnable cancel, String confirmTitle, Runnable confirm, boolean afterTransition) {
            displayConfirmDialog(title, message, cancelTitle, cancel, confirmTitle, confirm);
        }
        /**
         * No activity is given here; showActivity registers a real one separately when a test
         * needs it.
         */
        public Activity getMainActivity() { return null; }
        public void enterMultiplayer() { }
        /**
         * Only this exit is recorded; the other navigation calls do nothing.
         */
        public void exitMultiplayer() { exited = true; }
        public void terminateMultiplayerConnections() { }
        public void navigateMultiplayerToMainMenu() { }
        public void showAddTokens() { }
        public void showInviteFriends() { }
        public void hideMultiplayerGameOptions() { }
        /**
         * A push payload is reposted as a "RemoteNotification", so a test can feed in a push as
         * though it came from outside.
         */
        public void handlePushNotificationUserInfo(Map<String, Object> userInfo) {
            ((NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter")).postNotification("RemoteNotification", userInfo);
        }
        public void handleExternalPushNotificationUserInfo(Map<String, Object> userInfo) { }
        public void showAppInAppStore() { }
        /**
         * The app always counts as in the foreground.
         */
        public boolean isAppInBackground() { return false; }
        public Drawable getRandomAvatarImage() { return null; }
        public void showCommunityPolicy() { }
    }

    /**
     * Plays the local seat as a person would: when the game asks it to move, a move chosen by the
     * AI engine is made on the main looper.
     */
    static void playForTheLocalPlayer(MultiplayerState state, MultiplayerController<?> controller) {
        // The observer added here is never removed, so calling this twice makes two observers, and
        // each one posts its own move.
        NotificationCenter center = (NotificationCenter) DependencyInjector.getObjectWithGlobalId("NotificationCenter");
        center.addObserver(notification -> {
            // The game is read from state at every notification, so a game started later through
            // startNewGame is still followed.
            SpadesGame game = (SpadesGame) state.getGame();
            // Requests for other seats, or from an object other than the current game, are
            // ignored.
            if (notification.getObject() != game || notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey) != controller.getLocalPlayer()) {
                return;
            }
            SpadesUIHumanPlayer human = (SpadesUIHumanPlayer) controller.getLocalPlayer();
            // The available actions are copied so the list the player returned is never changed,
            // and each playable card is then added as a PlayCardAction.
            List<Action> actions = new ArrayList<>(human.getAvailableActions());
            for (Card card : human.getPlayableCards()) {
                actions.add(new PlayCardAction(card));
            }
            // A new engine at Easy level is made for each request and given the local player, so
            // it chooses from that seat's view.
            SpadesAIEngine engine = new SpadesAIEngine();
            engine.setPlayer(human);
            engine.setAiLevel(AiLevel.Easy);
            Action action = engine.chooseBestActionInGame(game, actions);
            // The move is posted instead of played at once, so it runs after this notification is
            // fully handled, on the next idle of the main looper.
            new Handler(Looper.getMainLooper()).post(() -> game.playAction(action));
        }, "PlayerDidReceiveActionRequestNotification");
    }

    /** Registers an activity of the app's so queued message handlers run and sign-in has its screen. */
    static Activity showActivity() {
        // setup() takes the activity through its lifecycle until it is resumed before it is
        // registered as "CurrentActivity".
        Activity activity = org.robolectric.Robolectric.buildActivity(AstarActivity.class).setup().get();
        DependencyInjector.registerObject(activity, "CurrentActivity");
        return activity;
    }

    /** A second player's client speaking the protocol itself. */
    static class RawClient {
        final Socket socket;
        final DataOutputStream out;
        final BlockingQueue<GameMessage> received = new LinkedBlockingQueue<>();
        final String clientUuid;
        final long userId;

        RawClient(StandInServer server, String signInToken, String clientUuid) throws IOException {
            // signIn fills the created flag; this client never reads it.
            boolean[] created = new boolean[1];
            StandInServerAccess account = new StandInServerAccess(server, signInToken, created);
            this.clientUuid = clientUuid;
            this.userId = account.userId;
            socket = new Socket(StandInServer.Host, server.getGamePort());
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // The reader decodes messages into the queue until the socket fails or is closed, then
            // ends quietly.
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    while (true) {
                        received.add(GameMessage.readFrom(in));
                    }
                } catch (IOException ignored) {
                }
            });
            // As a daemon thread, the reader does not keep the JVM alive after the tests finish.
            reader.setDaemon(true);
            reader.start();
            send("join", new JsonObject().put("serverType", "RoomServer").put("clientUuid", clientUuid).put("protocolVersion", StandInGameServer.ProtocolVersion)
                    .put("userId", userId).put("authToken", account.authToken));
            // The constructor returns only after a "send data" reply comes back, and otherwise
            // throws AssertionError after 20 s.
            await("send data");
        }

        void send(String name, JsonObject parameters) throws IOException {
            // Locking out keeps messages sent from different threads from mixing their bytes.
            synchronized (out) {
                new GameMessage(name, parameters).writeTo(out);
            }
        }

        /** The next message of that name (others before it are skipped). */
        GameMessage await(String name) {
            long end = System.currentTimeMillis() + 20000;
            try {
                while (System.currentTimeMillis() < end) {
                    // Polling for 20 ms at a time lets the loop idle the main looper between
                    // messages, so the app side moves forward while this client waits.
                    GameMessage message = received.poll(20, TimeUnit.MILLISECONDS);
                    if (message != null && message.getName().equals(name)) {
                        return message;
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            throw new AssertionError("no " + name);
        }

        /**
         * Closing the socket makes the reader's next read fail, which ends that thread.
         */
        void close() throws IOException {
            socket.close();
        }
    }

    /** An account of the stand-in, made from a sign-in token. */
    static class StandInServerAccess {
        final long userId;
        final String authToken;

        StandInServerAccess(StandInServer server, String signInToken, boolean[] created) {
            com.ixdaria.multiplayer.standin.StandInAccounts.Account account = server.getAccounts().signIn("google", signInToken, created);
            userId = account.userId;
            authToken = account.authToken;
        }
    }
}
