/*
 * Handles the end of a Spades hand. It returns an empty finishable set at once and schedules the
 * hand-score reset on the main looper after a 2.0 delay, so the reset does not hold up the
 * returned set. It also decides whether the base cleanup applies to a hand. After the base
 * cleanup, it asks the lifecycle manager to show scores.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.ui.notifications.handlers.HandDidEndNotificationHandler;
import com.ixdaria.cardgame.ui.reveal.RevealMessageManager;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;

public class SpadesHandDidEndNotificationHandler extends HandDidEndNotificationHandler<SpadesGame> {
    private RevealMessageManager revealMessageManager;

    public SpadesHandDidEndNotificationHandler() {
        DependencyInjector.requestInjection(this, "RevealMessageManager", "revealMessageManager");
    }

    @Override
    public Finishable performAppSpecificActions(Notification notification) {
        FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("SpadesHandDidEndNotificationHandler.performAppSpecificActions");
        SpadesHand newHand = (SpadesHand)notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        // The reset runs later on the main looper, after this method has already returned, so
        // nothing in the set waits for it.
        AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
            @Override
            public void run() {
                scoreDisplayController.resetHandScores(game);
            }
        }, 2.0f);

        return finishableSet;
    }

    @Override
    public boolean shouldCleanupHandBase(CardGameHand cardGameHand) {
        SpadesHand hand = (SpadesHand)cardGameHand;
        // Returns true only for a hand with zero completed tricks. Once any trick is completed, it
        // returns false.
        return hand.getCompletedTricks().size() == 0;
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Called after super.cleanup(), so scores are shown only once the base teardown has run.
        cardGameLifecycleManager.showScores(true);
    }

    public void setRevealMessageManager(RevealMessageManager revealMessageManager) {
        this.revealMessageManager = revealMessageManager;
    }
}
