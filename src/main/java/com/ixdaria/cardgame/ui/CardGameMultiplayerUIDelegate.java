/*
 * Connects the multiplayer layer to the Android card game screens. It forwards table and lifecycle
 * events to the lifecycle manager and nav controller, and turns table events, chat and push
 * payloads into a sound, a marquee message, a banner, an observer post or a system notification.
 * Which one it uses depends on whether the main activity is showing or any activity is current.
 * Alerts and dialogs go into a FIFO queue of runnables that is drained only while currentActivity
 * is non-null: at once, 1.5 s later on the main thread, or when setCurrentActivity receives an
 * activity. External push payloads that arrive with no current activity are buffered in the same
 * way, and a one-minute table of handled ids drops duplicate push deliveries.
 */
package com.ixdaria.cardgame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentTransaction;

import com.ixdaria.accountclient.AccountKeys;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.android.ui.marqueealert.MarqueeAlertManager;
import com.ixdaria.android.ui.notificationbanner.NotificationBanner;
import com.ixdaria.android.ui.notificationbanner.NotificationBannerManager;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.ui.view.HelpActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ChatMessage;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerDialogType;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.state.PlayerInfo;
import com.ixdaria.multiplayer.state.TableInfo;
import com.ixdaria.multiplayer.ui.CardGamePlayerImageService;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerGDPRConsentDialog;
import com.ixdaria.multiplayer.ui.MultiplayerMenuActivity;
import com.ixdaria.multiplayer.ui.MultiplayerNavController;
import com.ixdaria.multiplayer.ui.MultiplayerOutOfTokensDialog;
import com.ixdaria.multiplayer.ui.UserImageService;
import com.ixdaria.multiplayer.ui.invite.NotificationHandlerActivity;
import com.ixdaria.multiplayer.ui.login.MultiplayerLoginDialog;
import com.ixdaria.multiplayer.ui.login.MultiplayerModalProgressFragment;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.util.RandomUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardGameMultiplayerUIDelegate implements MultiplayerUiDelegate<CardGame<?,?>> {

    private static final Logger logger = LoggerFactory.getLogger(CardGameMultiplayerUIDelegate.class.getSimpleName());

    MainActivity mainActivity;
    MultiplayerConnectionController multiplayerConnectionController;
    CardGameLifecycleManager<CardGame<?,?>> cardGameLifecycleManager;
    MultiplayerNavController multiplayerNavController;
    CardGamePlayerImageService cardGamePlayerImageService;
    MultiplayerState multiplayerState;
    MultiplayerController<?> multiplayerController;
    MarqueeAlertManager marqueeAlertManager;
    /**
     * Kept by setCurrentActivity; null is read as the app being in the background, and every
     * queued alert waits while it is null.
     */
    Activity currentActivity;
    NotificationCenter notificationCenter;
    Context context;
    AppKeyValueStore appKeyValueStore;
    NotificationBannerManager notificationBannerManager;
    /**
     * Non-null only between a displayModalProgress call that added the fragment and the next
     * hideModalProgress call.
     */
    MultiplayerModalProgressFragment modalProgressFragment;
    UserImageService userImageService;

    /**
     * Played when a player joins while the main activity is showing, and with the marquee for a
     * nudge push.
     */
    Sound multiplayerAlertSound = new Sound(R.raw.a3guitar);
    /**
     * Payloads from handleExternalPushNotificationUserInfo that arrived while no activity was
     * current, kept in arrival order until setCurrentActivity posts them.
     */
    List<Map<String,Object>> pendingExternalPushNotifications = new ArrayList<>();
    /**
     * Each entry builds its dialog against getFrontmostActivity when it runs, not when it is
     * queued, so the dialog attaches to whichever activity is current at drain time.
     */
    Queue<Runnable> pendingAlertRunnables = new LinkedList<>();

    private static final String PushNotificationGroupName = "PushNotificationGroupName";
    /**
     * Fixed ids make a newer notification of the same kind replace the older one, and let
     * leaveMultiplayerTableAndRejoinPool cancel the join and chat notifications by id.
     */
    private static final int PlayerJoinedNotificationId = -1;
    private static final int ChatMessageNotificationId = -2;
    /**
     * Used for push payloads without a notificationId, so all such notifications share one slot
     * and each replaces the last.
     */
    private static final int DefaultPushNotificationId = -3;

    /**
     * Maps a push notificationId to the time it was last accepted; an entry only blocks the same
     * id for one minute and is overwritten on the next accepted delivery.
     */
    Map<Integer, Date> handledPushNotificationIds = new HashMap<>();

    /**
     * Fields stay null until the injector fills them, and the setters below take the same values.
     * Registering under two names lets components that look up either the multiplayer or the
     * account UI delegate reach this one instance.
     */
    public CardGameMultiplayerUIDelegate() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "UserImageService", "userImageService");
        DependencyInjector.requestInjection(this, "MultiplayerConnectionController", "multiplayerConnectionController");
        DependencyInjector.requestInjection(this, "CardGameLifecycleManager", "cardGameLifecycleManager");
        DependencyInjector.requestInjection(this, "MultiplayerNavController", "multiplayerNavController");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "CardGamePlayerImageService", "cardGamePlayerImageService");
        DependencyInjector.requestInjection(this, "MarqueeAlertManager", "marqueeAlertManager");
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
        DependencyInjector.requestInjection(this, NotificationBannerManager.class);

        DependencyInjector.registerObject(this, "MultiplayerUIDelegate");
        DependencyInjector.registerObject(this, "AccountUIDelegate");

    }

    public void makeHighPriority(Notification.Builder builder) {
        makeHighPriorityForApi16(builder);
    }

    /**
     * The vibration pattern {0, 100} means no initial delay, then one 100 ms buzz.
     */
    public void makeHighPriorityForApi16(Notification.Builder builder) {
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVibrate(new long[]{0, 100});
    }

    public void applyAccentColor(Notification.Builder builder) {
        applyAccentColorForApi21(builder);
    }

    public void applyAccentColorForApi21(Notification.Builder builder) {
        builder.setColor(context.getResources().getColor(R.color.notification_accent_color));
    }

    /**
     * Runs on every notification. Android allows the channel to be created again with the same id,
     * and the id given to the builder must match the channel id or the notification has no
     * channel.
     */
    public void applyNotificationChannel(Notification.Builder builder) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("ixdaria_notifications", AndroidUtils.getAppName() + " Notifications", NotificationManager.IMPORTANCE_HIGH);
        channel.setVibrationPattern(new long[]{0, 100});
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId("ixdaria_notifications");
    }

    /**
     * A table is joined only when there is none yet or the current one is still matchmaking; a
     * game started on an already-joined regular table does not join again.
     */
    @Override
    public void startNewGame(final CardGame game) {
        cardGameLifecycleManager.startNewGame(game);

        TableInfo currentTableInfo = multiplayerState.getCurrentTable();
        if (currentTableInfo == null || currentTableInfo.isMatchmaking()) {
            joinMultiplayerTable();
        }
    }

    @Override
    public void joinMultiplayerTable() {
        cardGameLifecycleManager.joinMultiplayerTable();
    }

    @Override
    public void leaveMultiplayerTable() {
        leaveMultiplayerTableAndRejoinPool(null);
    }

    /**
     * With pool info, the pool is joined before leaving the table (flag false) and the nav
     * controller shows the menu waiting on the pool. Without it, the table is left with flag true.
     * Either way, the join and chat notifications are cancelled so none stays up for a table the
     * user has left.
     */
    @Override
    public void leaveMultiplayerTableAndRejoinPool(Map<String,Object> poolInfo) {

        if (poolInfo != null) {
            multiplayerController.joinPool(poolInfo);
            cardGameLifecycleManager.leaveMultiplayerTable(false);
            multiplayerNavController.returnToMultiplayerMenuWithPoolAwaiting();
        } else {
            cardGameLifecycleManager.leaveMultiplayerTable(true);
        }

        NotificationManager manager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(PlayerJoinedNotificationId);
        manager.cancel(ChatMessageNotificationId);
    }

    /**
     * With no game in progress the table is left at once; otherwise a confirmation is queued and
     * only its "Leave" button leaves. Example: with three players, this player connected, and a
     * public or matchmaking table, the dialog reads "Abandon Game" with the penalty warning. With
     * two players on a private table, or while this player is disconnected, it shows the "rude"
     * message. With one player it warns that the game can't be re-joined. "Stay" has no handler.
     */
    @Override
    public void leaveMultiplayerTableFromUI() {
        if (multiplayerState.getGame() == null) {
            multiplayerController.leaveTable();
        } else {
            String message;
            String title = "Leave Game";

            List<PlayerInfo> playerInfos = multiplayerState.getPlayerInfos();

            if (playerInfos.size() > 1) {
                message = "Please avoid leaving games because it's rude to the other players in your game.\n\nAre you sure you need to leave?";
                if (!multiplayerState.isPlayerDisconnected()) {
                    if (multiplayerState.getCurrentTable() != null && (multiplayerState.getCurrentTable().isPublicGame() || multiplayerState.getCurrentTable().isMatchmaking())) {
                        title = "Abandon Game";
                        message = "You may be penalized if you abandon too many games.\n\nAre you sure you need to leave?";
                    }
                }
            } else {
                message = "You can't re-join this game. Are you sure you want to leave?";
            }

            displayConfirmDialog(title, message, "Stay", null, "Leave", new Runnable() {
                @Override
                public void run() {
                    multiplayerController.leaveTable();
                }
            }, false);
        }
    }

    @Override
    public void playerDisconnected(Player player) {
        cardGameLifecycleManager.playerDisconnected(player);
    }

    /**
     * Nothing happens without a table or while matchmaking. If the main activity is showing, only
     * the sound plays; otherwise a system notification is posted.
     */
    @Override
    public void playersJoinedGame(List<PlayerInfo> playerInfos) {
        if (multiplayerState.getCurrentTable() == null || multiplayerState.getCurrentTable().isMatchmaking()) {
            return;
        }

        if (mainActivity.isMainActivityShowing()) {
            multiplayerAlertSound.play();
        } else {

            Intent resultIntent = new Intent(mainActivity, mainActivity.getClass());
            // CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front instead of
            // stacking a new instance.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int pendingRequestCode = 0;
            int resultFlags = PendingIntent.FLAG_IMMUTABLE;

            // Request code 0 with the same intent each time means Android returns the same
            // PendingIntent on every call, which is enough because the intent carries no extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mainActivity, pendingRequestCode, resultIntent, resultFlags);

            String message = "A player joined your game!";

            Notification.Builder notification = new Notification.Builder(mainActivity);
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            notification.setContentTitle(message);
            notification.setContentIntent(resultPendingIntent);
            notification.setOnlyAlertOnce(false);
            notification.setTicker(message);
            // Points at the same raw resource as multiplayerAlertSound, so the notification and
            // the in-app alert sound alike.
            notification.setSound(Uri.parse("android.resource://" + mainActivity.getPackageName() + "/raw/a3guitar"));

            makeHighPriority(notification);
            applyAccentColor(notification);
            applyNotificationChannel(notification);

            NotificationManager manager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(PlayerJoinedNotificationId, notification.build());
        }
    }

    @Override
    public void updateSenderUserImageForChatMessage(ChatMessage chatMessage, final CompletionHandler completionHandler) {
        if (chatMessage.getSenderId() != null) {
            try {
                long accountId = Long.parseLong(chatMessage.getSenderId());
                userImageService.loadImage(accountId, true, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        chatMessage.setSenderUserImage(bitmap);
                        completionHandler.onCompleted();
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        completionHandler.onCompleted();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDraw) {

                    }
                });

                // Skips the shared completion call below; the Target callbacks call it later
                // instead.
                return;
            } catch (NumberFormatException e) {
                logger.warn("Could not parse sender id in chat message", e);
            }
        }

        completionHandler.onCompleted();
    }

    @Override
    public void receivedChatMessage(ChatMessage chatMessage) {

        if (mainActivity.isMainActivityShowing()) {
            if (!mainActivity.isChatVisible() || multiplayerState.isMatchmaking()) {
                marqueeAlertManager.showMessage(chatMessage.toString(), chatMessage.getSenderUserImage(), null);
            }
        } else {
            Intent resultIntent = new Intent(mainActivity, mainActivity.getClass());
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int pendingRequestCode = 0;
            int resultFlags = PendingIntent.FLAG_IMMUTABLE;

            PendingIntent resultPendingIntent = PendingIntent.getActivity(mainActivity, pendingRequestCode, resultIntent, resultFlags);

            String message = chatMessage.toString();

            Notification.Builder notification = new Notification.Builder(mainActivity);
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            notification.setContentTitle(message);
            notification.setContentIntent(resultPendingIntent);
            notification.setOnlyAlertOnce(false);
            notification.setTicker(message);
            notification.setDefaults(Notification.DEFAULT_SOUND);

            makeHighPriority(notification);
            applyAccentColor(notification);
            applyNotificationChannel(notification);

            NotificationManager manager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(ChatMessageNotificationId, notification.build());
        }
    }

    @Override
    public void displayDialog(MultiplayerDialogType dialogType) {

        switch (dialogType) {
            case Login:

                Activity activity = getFrontmostActivity();
                if (activity != null && !activity.isFinishing()) {
                    MultiplayerLoginDialog dialog = new MultiplayerLoginDialog(activity);
                    dialog.show();
                } else {
                    multiplayerConnectionController.terminateMultiplayerConnections();
                }

                break;

            case OutOfTokens:

                pendingAlertRunnables.add(new Runnable() {
                    @Override
                    public void run() {
                        MultiplayerOutOfTokensDialog dialog = new MultiplayerOutOfTokensDialog(getFrontmostActivity());
                        dialog.show();
                    }
                });

                processPendingAlertRunnablesAfterTransition();

                break;

            case GDPRConsent:

                pendingAlertRunnables.add(new Runnable() {
                    @Override
                    public void run() {
                        MultiplayerGDPRConsentDialog dialog = new MultiplayerGDPRConsentDialog(getFrontmostActivity());
                        dialog.show();
                    }
                });

                processPendingAlertRunnablesAfterTransition();

                break;
        }
    }

    @Override
    public void displayModalProgress(String message) {
        if (mainActivity == null || !mainActivity.isMainActivityShowing()) {
            return;
        }

        if (modalProgressFragment == null) {
            modalProgressFragment = new MultiplayerModalProgressFragment();

            FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, modalProgressFragment, "MultiplayerModalProgress");
            fragmentTransaction.commitAllowingStateLoss();
            mainActivity.hideMenu();
        }

        modalProgressFragment.setMessage(message);
    }

    @Override
    public void hideModalProgress() {
        if (modalProgressFragment != null && mainActivity != null) {
            if (!mainActivity.isMainActivityDestroyed()) {
                FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(modalProgressFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

            mainActivity.showMenu();
        }

        modalProgressFragment = null;
    }

    @Override
    public void displayAlert(String title, String message) {
        displayAlert(title, message, false);
    }

    @Override
    public void displayAlert(String title, String message, boolean afterTransition) {
        displayAlert(title, message, null, afterTransition);
    }

    @Override
    public void displayAlert(final String title, final String message, final Runnable completionHandler) {
        displayAlert(title, message, completionHandler, false);
    }

    @Override
    public void displayAlert(final String title, final String message, final Runnable completionHandler, boolean afterTransition) {
        pendingAlertRunnables.add(new Runnable() {
            @Override
            public void run() {
                final MutableBoolean completed = new MutableBoolean(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(getFrontmostActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        completed.setValue(true);

                        if (completionHandler != null) {
                            completionHandler.run();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!completed.booleanValue()) {
                            completed.setValue(true);

                            if (completionHandler != null) {
                                completionHandler.run();
                            }
                        }
                    }
                });

                dialog.show();
            }
        });

        // Either path drains the whole queue, including alerts queued earlier by other calls.
        if (afterTransition) {
            processPendingAlertRunnablesAfterTransition();
        } else {
            processPendingAlertRunnables();
        }
    }

    /**
     * Can be null. Queued runnables only run after processPendingAlertRunnables has checked
     * currentActivity, but the Login case calls this directly and checks for null itself.
     */
    protected Activity getFrontmostActivity() {
        return currentActivity;
    }

    @Override
    public void displayConfirmDialog(String title, String message, String cancelTitle, final Runnable cancelCompletionHandler, String confirmTitle, final Runnable confirmCompletionHandler) {
        displayConfirmDialog(title, message, cancelTitle, cancelCompletionHandler, confirmTitle, confirmCompletionHandler, false);
    }

    @Override
    public void displayConfirmDialog(final String title, final String message, final String cancelTitle, final Runnable cancelCompletionHandler, final String confirmTitle, final Runnable confirmCompletionHandler, boolean afterTransition) {
        final MutableBoolean completed = new MutableBoolean(false);

        pendingAlertRunnables.add(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getFrontmostActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(confirmTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        completed.setValue(true);

                        if (confirmCompletionHandler != null) {
                            confirmCompletionHandler.run();
                        }
                    }
                });
                builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        completed.setValue(true);

                        if (cancelCompletionHandler != null) {
                            cancelCompletionHandler.run();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!completed.booleanValue()) {
                            completed.setValue(true);

                            if (cancelCompletionHandler != null) {
                                cancelCompletionHandler.run();
                            }
                        }
                    }
                });

                dialog.show();
            }
        });

        if (afterTransition) {
            processPendingAlertRunnablesAfterTransition();
        } else {
            processPendingAlertRunnables();
        }
    }

    /**
     * Posts a single drain to the main thread 1500 ms later; whatever is queued at that moment
     * runs, not just the entry that asked for the delay.
     */
    protected void processPendingAlertRunnablesAfterTransition() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processPendingAlertRunnables();
            }
        }, 1500);
    }

    /**
     * The loop runs until the queue is empty, so an entry queued while another runs is also shown
     * in the same pass. With no current activity nothing runs and the queue waits for
     * setCurrentActivity or a later drain.
     */
    protected void processPendingAlertRunnables() {
        if (currentActivity != null) {
            while (pendingAlertRunnables.size() > 0) {
                Runnable runnable = pendingAlertRunnables.remove();
                runnable.run();
            }
        }
    }

    @Override
    public Activity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void enterMultiplayer() {
        mainActivity.hideMenu();
    }

    @Override
    public void exitMultiplayer() {
        // Leaving multiplayer sends the game back to its menu through the lifecycle manager.
        cardGameLifecycleManager.backToMenu();
    }

    @Override
    public void terminateMultiplayerConnections() {
        multiplayerConnectionController.terminateMultiplayerConnections();
    }

    @Override
    public void navigateMultiplayerToMainMenu() {
        multiplayerNavController.navigateMultiplayerToMainMenu();
    }

    @Override
    public void showAddTokens() {
        multiplayerNavController.showAddTokens();
    }

    @Override
    public void showInviteFriends() {
        multiplayerNavController.showInviteFriends();
    }

    /**
     * Hides the options panel on the main activity and closes any standalone multiplayer
     * activities, in that order.
     */
    @Override
    public void hideMultiplayerGameOptions() {
        mainActivity.hideMultiplayerGameOptions();
        multiplayerNavController.hideStandaloneActivities();
    }

    @Override
    public void handlePushNotificationUserInfo(Map<String,Object> userInfo) {

        if (userInfo.containsKey("invite") && (multiplayerState.getAwaitingJoinTableUuid() != null || multiplayerState.getCurrentTable() != null || multiplayerState.getGame() != null)) {
            logger.debug("Ignore invite push notification: player is at table");
            return;
        }

        int notificationId = DefaultPushNotificationId;

        if (userInfo.containsKey("notificationId")) {
            // The cast to Number accepts any boxed numeric type; intValue truncates a long id to
            // 32 bits.
            notificationId = ((Number)userInfo.get("notificationId")).intValue();

            // Example: id 42 accepted at t=0 s is dropped again at t=30 s, since its stored time
            // is later than now minus 60 s. At t=90 s it is accepted and its time is refreshed.
            long expiration = new Date().getTime() - DateUtils.MINUTE_IN_MILLIS;

            Date existingDate = handledPushNotificationIds.get(notificationId);
            if (existingDate != null && existingDate.getTime() > expiration) {
                logger.debug("Ignore push notification: duplicate notificationId");
                return;
            }

            handledPushNotificationIds.put(notificationId, new Date());
        }

        // The payload must contain an "aps" map; the alert falls back to "localMessage" when aps
        // has none.
        Map<String,Object> aps = (Map<String,Object>)userInfo.get("aps");
        String alert = (String)aps.get("alert");
        if (alert == null) {
            alert = (String)userInfo.get("localMessage");
        }

        String soundName = (String)aps.get("sound");
        if (soundName != null) {
            // Keeps the text before the first dot so it can name a raw resource: "ding.caf"
            // becomes "ding", and "a.b.c" becomes "a".
            soundName = soundName.split("\\.")[0];
        }

        if (userInfo.containsKey("friendOnline") && alert != null) {

            boolean inApp = (currentActivity != null);

            boolean shouldNotify = false;

            // The stored int is used as an ordinal into the enum, so it must lie within the enum's
            // range, or the array lookup throws.
            AccountKeys.FriendNotificationsShown shownSetting = AccountKeys.FriendNotificationsShown.values()[appKeyValueStore.getInt("ASAccountFriendNotificationsShownKey")];
            switch (shownSetting) {
                case Always:
                    shouldNotify = true;
                    break;

                case InApp:
                    shouldNotify = inApp;
                    break;

                case InMultiplayer:
                    shouldNotify = inApp && multiplayerController.isMultiplayerActive();
                    break;

                default:
                    shouldNotify = false;
            }

            if (!shouldNotify) {
                return;
            }

            // In the app a friend coming online gets a banner; in the background it gets a system
            // notification.
            if (inApp) {
                showNotificationBanner(alert);
            } else {
                showLocalNotificationFromPushNotificationUserInfo(notificationId, alert, soundName, userInfo);
            }

        } else if (userInfo.containsKey("systemNotification") || userInfo.containsKey("friendRequestAccepted")) {
            if (alert != null) {
                showLocalNotificationFromPushNotificationUserInfo(notificationId, alert, soundName, userInfo);
            }

        } else {
            // In the foreground a nudge plays the alert sound with a marquee, and every other
            // payload goes to "RemoteNotification" observers. In the background a notification is
            // posted only when there is alert text.
            if (currentActivity != null) {
                if (userInfo.containsKey("nudge")) {
                    marqueeAlertManager.showMessage(alert, multiplayerAlertSound);
                } else {
                    notificationCenter.postNotification("RemoteNotification", userInfo);
                }
            } else {
                if (alert != null) {
                    showLocalNotificationFromPushNotificationUserInfo(notificationId, alert, soundName, userInfo);
                }
            }
        }
    }

    private void showNotificationBanner(String message) {
        NotificationBanner notificationBanner = new NotificationBanner(message);
        notificationBannerManager.showNotificationBanner(notificationBanner);
    }

    /**
     * The whole payload is passed to NotificationHandlerActivity, so the map's runtime class must
     * be Serializable for the cast to succeed. The random request code keeps notifications apart:
     * PendingIntents that differ only in extras would otherwise be treated as equal and reuse the
     * earlier payload.
     */
    private void showLocalNotificationFromPushNotificationUserInfo(int notificationId, String message, String soundName, Map<String,Object> userInfo) {
        Intent intent = new Intent(context, NotificationHandlerActivity.class);

        intent.putExtra("NotificationUserInfo", (Serializable)userInfo);

        int requestCode = RandomUtil.randomInt(1000000);
        int flags = PendingIntent.FLAG_IMMUTABLE;

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        Notification.Builder n = new Notification.Builder(context);
        n.setSmallIcon(R.drawable.notification_icon);
        n.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        n.setContentTitle(message);
        n.setContentIntent(contentIntent);
        n.setOnlyAlertOnce(false);
        n.setTicker(message);

        makeHighPriority(n);
        applyAccentColor(n);
        applyNotificationChannel(n);

        // Without a sound name no custom sound is set on the builder.
        if (soundName != null) {
            n.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName));
        }

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting reuses the given id, so a later push with the same id, or any two default-id
        // pushes, replace each other.
        manager.notify(notificationId, n.build());
    }
    @Override
    public void handleExternalPushNotificationUserInfo(Map<String,Object> userInfo) {
        if (currentActivity != null) {
            notificationCenter.postNotification("ExternalRemoteNotification", userInfo);
        } else {
            pendingExternalPushNotifications.add(userInfo);
        }
    }

    @Override
    public void showAppInAppStore() {
        if (currentActivity != null) {
            // The store URL comes from a format string resource filled with this app's package
            // name; nothing opens while in the background.
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(context.getString(R.string.app_store_app_url_format), context.getPackageName()))));
        }
    }

    @Override
    public boolean isAppInBackground() {
        return currentActivity == null;
    }

    @Override
    public Drawable getRandomAvatarImage() {
        return cardGamePlayerImageService.getRandomAvatarImage();
    }

    @Override
    public void showCommunityPolicy() {
        if (currentActivity != null) {
            // Opens the help screen at the page named by the extra; nothing opens without a
            // current activity.
            Intent intent = new Intent(currentActivity, HelpActivity.class);
            intent.putExtra("InitialIdExtrasKey", "community-policy-7705e49088");
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Setters through which the same collaborators that the constructor requests by name can be
     * supplied.
     */
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setMultiplayerConnectionController(MultiplayerConnectionController multiplayerConnectionController) {
        this.multiplayerConnectionController = multiplayerConnectionController;
    }

    public void setCardGameLifecycleManager(CardGameLifecycleManager<CardGame<?, ?>> cardGameLifecycleManager) {
        this.cardGameLifecycleManager = cardGameLifecycleManager;
    }

    public void setMultiplayerNavController(MultiplayerNavController multiplayerNavController) {
        this.multiplayerNavController = multiplayerNavController;
    }

    public void setCardGamePlayerImageService(CardGamePlayerImageService cardGamePlayerImageService) {
        this.cardGamePlayerImageService = cardGamePlayerImageService;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMarqueeAlertManager(MarqueeAlertManager marqueeAlertManager) {
        this.marqueeAlertManager = marqueeAlertManager;
    }

    /**
     * The field is set first so the drain below sees the new activity. A null activity only clears
     * the field and leaves both queues intact.
     */
    public void setCurrentActivity(Activity currentActivity) {

        this.currentActivity = currentActivity;

        if (currentActivity != null) {
            // Copying before clearing lets the loop run over a snapshot, so each buffered payload
            // is posted once even if posting leads back into this class.
            List<Map<String,Object>> notifications = new ArrayList<>(pendingExternalPushNotifications);
            pendingExternalPushNotifications.clear();

            for (Map<String,Object> userInfo : notifications) {
                notificationCenter.postNotification("ExternalRemoteNotification", userInfo);
            }

            // Alerts stay queued while a MultiplayerMenuActivity reports it can't show them; every
            // other activity drains them at once.
            if (!(this.currentActivity instanceof MultiplayerMenuActivity) || ((MultiplayerMenuActivity)this.currentActivity).canShowAlerts()) {
                processPendingAlertRunnables();
            }
        }
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setNotificationBannerManager(NotificationBannerManager notificationBannerManager) {
        this.notificationBannerManager = notificationBannerManager;
    }

    public void setUserImageService(UserImageService userImageService) {
        this.userImageService = userImageService;
    }
}
