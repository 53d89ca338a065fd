/*
 * Handles the notification named SpadesWasBrokenNotification. It logs the event and, when a stored
 * setting is on, triggers the glass-break effect through the scene controller. Then it tells the
 * notification processor it is done.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.BreakSpadesSceneController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesWasBrokenNotificationHandler extends GameNotificationHandler<SpadesGame> {
    // Loggers
    private static final Logger logger = LoggerFactory.getLogger("SpadesWasBrokenNotificationHandler");

    // Other components
    private BreakSpadesSceneController breakSpadesSceneController;

    public SpadesWasBrokenNotificationHandler() {
        // Injection is requested by the controller's class, rather than by a name and a field as
        // in the sibling handlers.
        DependencyInjector.requestInjection(this, BreakSpadesSceneController.class);
    }

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        logger.debug("Spades Broken");

        // The effect is gated by the boolean stored under ASHeartBreakKey; when that is false,
        // only the log and finish steps run.
        boolean playSound = appKeyValueStore.getBoolean("ASHeartBreakKey");

        if (playSound) {
            breakSpadesSceneController.breakGlass();
        }

        // Finishing is reported right after breakGlass is called, without waiting for any effect
        // to end.
        gameNotificationProcessor.finishedHandlingCurrentNotification(SpadesWasBrokenNotificationHandler.this);
    }

    @Override
    public String getHandledNotificationName() {
        // The name returned here is the notification this handler is matched to.
        return "SpadesWasBrokenNotification";
    }

    public void setBreakSpadesSceneController(BreakSpadesSceneController breakSpadesSceneController) {
        this.breakSpadesSceneController = breakSpadesSceneController;
    }
}
