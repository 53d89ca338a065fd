/*
 * Handles one game invitation from receipt to table join. The constructor reads the inviting user,
 * room and table ids from the invite map and listens for table and connection notifications.
 * handleInvitation asks the user through a confirm dialog. Acceptance either joins at once or
 * first connects to the server under a 60-second timeout. Declining, a missing alert text, a
 * connect timeout and a finished join attempt for the invited table all end in handlingCompleted,
 * which drops the observers and calls the completion handler so the owner can move on.
 */
package com.ixdaria.multiplayer.ui.invite;

import android.os.Handler;
import android.os.Looper;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("CanBeFinal")
public class MultiplayerInvitedToGameHandler {

    private static final Logger logger = LoggerFactory.getLogger("MultiplayerInvitedToGameHandler");

    private NotificationCenter notificationCenter;
    private Analytics analytics;
    private MultiplayerController<?> multiplayerController;
    private MultiplayerUiDelegate<?> multiplayerUIDelegate;
    private CompletionHandler completionHandler;
    private MultiplayerConnectionController multiplayerConnectionController;

    /**
     * Full notification payload, kept for the alert text and the creation date.
     */
    private Map<String, Object> userInfo;
    private int invitationUserId;
    private String invitationRoomUniqueId;
    private String invitationTableUuid;
    /**
     * Set only between starting a connection and either connecting or timing out.
     * connectedToServer joins only while it is set.
     */
    private boolean waitingToConnect;
    /**
     * Main-thread Handler carrying the pending timeout. It is null when no timeout is pending.
     */
    private Handler connectTimeoutTimer;

    public MultiplayerInvitedToGameHandler(Map<String, Object> inviteMessage) {
        //-- Obtain dependencies
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerConnectionController", "multiplayerConnectionController");

        this.userInfo = inviteMessage;
        //noinspection unchecked
        Map<String, Object> invitation = (Map<String, Object>) inviteMessage.get("invite");
        // uid is read through Number, so any boxed numeric type works. rid and tid are cast
        // directly to String.
        invitationUserId = ((Number) invitation.get("uid")).intValue();
        invitationRoomUniqueId = (String) invitation.get("rid");
        invitationTableUuid = (String) invitation.get("tid");


        // Table updates and join failures both go to tableJoinAttemptCompleted, which filters by
        // table uuid.
        notificationCenter.addObserver(this, "tableJoinAttemptCompleted", "MultiplayerCurrentTableUpdatedNotification");
        notificationCenter.addObserver(this, "tableJoinAttemptCompleted", "MultiplayerTableJoinFailedNotification");

        notificationCenter.addObserver(this, "connectedToServer", "ConnectedToServerNotification");
    }


    //-----------------------
    //
    // region Invitation Handling
    //
    //-----------------------

    public void handleInvitation() {
        // The dialog text comes from aps.alert. Without it, no dialog is shown and handling
        // completes at once.
        String baseMessage = null;
        //noinspection unchecked
        Map<String, Object> aps = (Map<String, Object>) this.userInfo.get("aps");
        if (aps != null) {
            baseMessage = (String) aps.get("alert");
        }
        if (baseMessage != null) {
            // The question is appended after a single space, so the alert text should end with its
            // own punctuation.
            String message = baseMessage + " Would you like to join?";
            this.multiplayerUIDelegate.displayConfirmDialog("Game Invitation", message, "Ignore", new Runnable() {
                @Override
                public void run() {
                    declinedGameInvitation();
                }
            }, "Join", new Runnable() {
                @Override
                public void run() {
                    acceptInvitation();
                }
            });
        }
        else {
            logger.error("No base message for notification: {}", this.userInfo);
            handlingCompleted();
        }
    }

    /**
     * Records the acceptance with an empty property map, then connects or joins. The controller
     * calls this directly for external notifications, so no dialog is shown in that case.
     */
    public void acceptInvitation() {
        Map<String, Object> eventProperties = new HashMap<>();
        analytics.trackEvent("Social/GameInvitations/InvitationAccepted", eventProperties);

        acceptedGameInvitation();
    }

    public void declinedGameInvitation() {
        Map<String, Object> eventProperties = new HashMap<>();
        analytics.trackEvent("Social/GameInvitations/InvitationDeclined", eventProperties);

        handlingCompleted();
    }

    private void handlingCompleted() {
        // A finished handler no longer reacts to table or connection notifications.
        notificationCenter.removeObserver(this);

        // The completion handler is optional. Without it, handling ends after the observers are
        // removed.
        if (completionHandler != null) {
            completionHandler.onCompleted();
        }
    }

    // endregion Invitation Handling

    //-----------------------
    //
    // region Game invite handling
    //
    //-----------------------

    private void acceptedGameInvitation() {
        // When not connected, the join waits for ConnectedToServerNotification.
        if (this.multiplayerConnectionController.isConnectedToRoomServer() == false) {
            waitingToConnect = true;

            // 60 * 1000 = 60000 ms, which is one minute.
            final int timeout = 60 * 1000;
            // Bound to the main looper, so connectTimeout runs on the main thread whichever thread
            // accepted the invitation.
            connectTimeoutTimer = new Handler(Looper.getMainLooper());
            connectTimeoutTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MultiplayerInvitedToGameHandler.this.connectTimeout();
                }
            }, timeout);

            // Connect to multiplayer server
            this.multiplayerConnectionController.connectToMultiplayer(MultiplayerConnectionController.MultiplayerConnectionMode.GameInvite);
        }
        else {
            // Just jump right into the game
            joinGame();
        }
    }

    /**
     * Clears the flag, so a connection that arrives later no longer joins, and finishes
     * handling.
     */
    private void connectTimeout() {
        waitingToConnect = false;
        invalidateConnectTimeoutTimer();
        handlingCompleted();
    }

    private void invalidateConnectTimeoutTimer() {
        if (connectTimeoutTimer != null) {
            // A null token removes every callback and message queued on this Handler, including
            // the pending timeout. Nulling the field makes later calls no-ops.
            connectTimeoutTimer.removeCallbacksAndMessages(null);
            connectTimeoutTimer = null;
        }
    }

    public void connectedToServer(Notification notification) {
        // The timer is cancelled on any connection notification, even when this handler is not
        // waiting.
        invalidateConnectTimeoutTimer();

        // Joins only if this handler started the connection and the timeout has not fired.
        if (waitingToConnect) {
            waitingToConnect = false;
            joinGame();
        }
    }

    private void joinGame() {
        multiplayerUIDelegate.displayModalProgress("Joining Game");

        // The room is joined before the table. The outcome arrives as a notification handled by
        // tableJoinAttemptCompleted.
        multiplayerController.joinRoom(invitationRoomUniqueId);
        multiplayerController.joinTable(invitationTableUuid);
    }

    public void tableJoinAttemptCompleted(Notification notification) {
        // The progress display is hidden on every table notification, including ones for other
        // tables.
        multiplayerUIDelegate.hideModalProgress();

        // Called for both table updates and join failures; only finish when it concerns the invited table.
        String tableUuid = (String) notification.getUserInfoKey("MultiplayerTableUuidUserInfoKey");
        if (tableUuid != null && invitationTableUuid != null) {
            if (tableUuid.equals(invitationTableUuid)) {
                // Table attempt completed.  Let's remove ourselves
                handlingCompleted();
            }
        }
    }

    // endregion Game Invite Handling

    //-----------------------
    //
    // region Properties
    //
    //----------------------

    public Date getInvitationDate() {
        // Without a creation date, the current time is returned, so the age is zero and the
        // controller's expiry check always passes.
        Date result = (Date) this.userInfo.get("PushNotificationCreationDateKey");
        return result == null ? new Date() : result;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setMultiplayerConnectionController(MultiplayerConnectionController multiplayerConnectionController) {
        this.multiplayerConnectionController = multiplayerConnectionController;
    }

    public void setCompletionHandler(CompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
    }

    // endregion Properties
}
