/*
 * Queues game invitations that arrive as remote notifications and presents them one at a time.
 * Each notification whose user data holds an invite gets a MultiplayerInvitedToGameHandler, and
 * that handler's completion callback returns here. An external notification is accepted at once,
 * while others are queued and handleNextInvitation shows the newest one that has not expired.
 * currentHandler is the single active slot: a queued handler is only started while it is null, and
 * handlerCompleted clears it and moves on to the next queued invitation.
 */
package com.ixdaria.multiplayer.ui.invite;

import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("CanBeFinal")
public class MultiplayerInvitationController {

    private static final Logger logger = LoggerFactory.getLogger("MultiplayerInvitationController");

    /**
     * Config key for the maximum invitation age in seconds. The constructor registers a default of
     * 300, so a queued invitation older than five minutes is completed without being shown.
     */
    private static final String MultiplayerInvitationTimeoutKey = "MultiplayerInvitationTimeoutKey";

    private NotificationCenter notificationCenter;
    private AppConfig appConfig;
    private MultiplayerState multiplayerState;

    /**
     * Pending handlers that have not been shown yet. The end of the list is taken first, so the
     * most recently received invitation is shown before older ones.
     */
    private List<MultiplayerInvitedToGameHandler> queuedInvitationHandlers;
    /**
     * Handler being shown or joined, or null while idle.
     */
    private MultiplayerInvitedToGameHandler currentHandler;

    /**
     * Injection runs first because the config and observer calls below use the injected fields.
     * Both notification names are routed to handleRemoteNotification.
     */
    public MultiplayerInvitationController() {
        //-- Obtain dependencies
        DependencyInjector.requestInjection(this, "AppConfig", "AppConfig");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");

        //-- Configuration
        appConfig.registerDefaultValue(MultiplayerInvitationTimeoutKey, 300);

        notificationCenter.addObserver(this, "handleRemoteNotification", "RemoteNotification");
        notificationCenter.addObserver(this, "handleRemoteNotification", "ExternalRemoteNotification");

        queuedInvitationHandlers = new ArrayList<>();

        //-- Publish ourselves
        DependencyInjector.registerObject(this, "MultiplayerInvitationController");
    }


    //-----------------------
    //
    // region Remote Notification Handling
    //
    //-----------------------

    @SuppressWarnings("unused")
    public void handleRemoteNotification(Notification notification) {
        Map<String, Object> userInfo = notification.getUserData();
        // Notifications without an "invite" entry are ignored.
        if (userInfo.containsKey("invite")) {
            final MultiplayerInvitedToGameHandler handler = new MultiplayerInvitedToGameHandler(userInfo);
            handler.setCompletionHandler(new CompletionHandler() {
                @Override
                public void onCompleted() {
                    MultiplayerInvitationController.this.handlerCompleted(handler);
                }
            });
            // An external notification skips the queue, the dialog and the age check. Its handler
            // becomes current and its invitation is accepted directly.
            if (notification.getName().equals("ExternalRemoteNotification")) {
                this.currentHandler = handler;
                this.currentHandler.acceptInvitation();
            }
            else {
                // If a handler is already active, handleNextInvitation does nothing and the new
                // one waits until the active handler completes.
                queuedInvitationHandlers.add(handler);
                handleNextInvitation();
            }
        }
    }

    private void handleNextInvitation() {
        if (currentHandler == null) {
            // While awaiting a table join, seated at a table or in a game, every queued invitation
            // is discarded. Their observers are removed and their completion callbacks never run.
            if (multiplayerState.getAwaitingJoinTableUuid() != null || multiplayerState.getCurrentTable() != null || multiplayerState.getGame() != null) {
                for (MultiplayerInvitedToGameHandler dropped : queuedInvitationHandlers) {
                    notificationCenter.removeObserver(dropped);
                }
                queuedInvitationHandlers.clear();    // Already joining or in a game; drop pending invitations
            }
            else if (queuedInvitationHandlers.size() > 0) {
                // Takes the last element, so handling is newest first.
                currentHandler = queuedInvitationHandlers.get(queuedInvitationHandlers.size() - 1);
                queuedInvitationHandlers.remove(queuedInvitationHandlers.size() -1);

                int timeoutSeconds = appConfig.getInteger(MultiplayerInvitationTimeoutKey);
                long deltaMillis = System.currentTimeMillis() - currentHandler.getInvitationDate().getTime();

                // With the default of 300, an invitation 200 s old gives 200000 < 300000 and is
                // shown. One 301 s old is completed unseen, and handlerCompleted then recursively
                // tries the next queued handler.
                if (deltaMillis < timeoutSeconds * 1000) {
                    currentHandler.handleInvitation();
                }
                else {
                    notificationCenter.removeObserver(currentHandler);
                    handlerCompleted(currentHandler);
                }
            }
        }
    }

    /**
     * A completion from a handler that is not current is ignored, so it cannot clear another handler's slot.
     */
    private void handlerCompleted(MultiplayerInvitedToGameHandler handler) {
        if (handler != currentHandler) {
            logger.error("Error handler mismatch");
            return;
        }
        // The slot must be cleared before the call below, because handleNextInvitation only starts
        // a handler when currentHandler is null.
        currentHandler = null;
        handleNextInvitation();
    }

    // endregion Remote Notification Handling

    //----------------------
    //
    // region Properties
    //
    //----------------------

    @SuppressWarnings("unused")
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @SuppressWarnings("unused")
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    @SuppressWarnings("unused")
    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    // endregion Properties
}
