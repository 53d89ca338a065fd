/*
 * Reacts to a player's non-card action in Spades. A pass changes nothing. A bid shows that
 * player's bid and refreshes the hand's trick counts. A blind-nil bid from any position but Bottom
 * also shows a message whose completion callback ends a manual finishable. Any other action is
 * logged and shown as an alert. Outside autoplay, and with blind nil disabled, a timed pause is
 * added before the set is returned.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.callbacks.ManualFinishable;
import com.ixdaria.callbacks.TimedFinishable;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.spades.action.PassAction;
import com.ixdaria.cardgame.ui.GameSpeedUtil;
import com.ixdaria.cardgame.ui.MainActivity;
import com.ixdaria.cardgame.ui.notifications.handlers.PlayerDidTakeActionNotificationHandler;
import com.ixdaria.cardgame.ui.scenecontrollers.ScoreDisplayController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.cardgame.ui.BlindNilMessageFragment;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesScoreDisplayController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesPlayerDidTakeActionNotificationHandler extends PlayerDidTakeActionNotificationHandler<SpadesGame> {
    // Loggers
    private static final Logger logger = LoggerFactory.getLogger("SpadesPlayerDidTakeActionNotificationHandler");

    // Components
    private MainActivity mainActivity;
    /**
     * Refers to the same object as the inherited score display controller. It is cast once in
     * setScoreDisplayController, so bid display calls need no cast.
     */
    private SpadesScoreDisplayController spadesScoreDisplayController;

    public SpadesPlayerDidTakeActionNotificationHandler() {
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
    }

    @Override
    protected Finishable handleNonPlayCardAction(Notification notification, SpadesGame game, Player player, Action action) {
        FinishableSet finishableSet = new FinishableSet();
        finishableSet.setName("SpadesPlayerDidTakeActionNotificationHandler.handleNonPlayCardAction");

        SpadesHand hand = (SpadesHand)notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        if (action instanceof PassAction) {
            // Nothing to do here
        } else if (action instanceof BidAction) {
            // Set the player's bid body text
            spadesScoreDisplayController.showBidForPlayer(player);
            scoreDisplayController.updateTricksWonCountsForHand(hand);

            if (action instanceof BlindNilBidAction) {
                // The position is computed relative to the local player, and only a non-Bottom
                // position gets the message.
                RelativePlayerPosition relativePosition = player.getPositionRelativeToPlayer(localPlayer);

                // Only show the message for players other than the one at the bottom.
                if (!relativePosition.equals(RelativePlayerPosition.Bottom)) {
                    // This finishable keeps the set open until the fragment's completion callback
                    // calls done().
                    final ManualFinishable blindNilFinishable = new ManualFinishable();
                    BlindNilMessageFragment blindNilMessageFragment = new BlindNilMessageFragment();
                    blindNilMessageFragment.setFromActivity(mainActivity);
                    blindNilMessageFragment.setPosition(relativePosition);
                    blindNilMessageFragment.setCallback(new CompletionHandler() {
                        @Override
                        public void onCompleted() {
                            blindNilFinishable.done();
                        }
                    });

                    // Added to the set before the message is shown, so a callback that fires
                    // immediately still marks a finishable that is already tracked.
                    finishableSet.add(blindNilFinishable);

                    blindNilMessageFragment.showBlindNilMessage();
                }
            }
        } else {
            logger.debug("{} - unexpected action type!!!!!", action);
            // A null action fails every instanceof check and lands here; String.valueOf turns it
            // into "null" for the alert text.
            finishableSet.add(playerMessageController.displayAlert(String.valueOf(action), player, 5.0f, 1.0f));
        }

        // Same pause as in the action-request handler: twice the value chosen for the game speed
        // from 0.3, 0.2 and 0.1, here added as a plain TimedFinishable.
        if (!handController.isAutoplaying()) {
            if (!this.game.getOptions().isAllowBlindNil()) {
                float waitTime = GameSpeedUtil.speedForRange(this.game.getOptions().getGameSpeed(), 0.3f, 0.2f, 0.1f);
                finishableSet.add(new TimedFinishable(waitTime * 2.0f));
            }
        }

        return finishableSet;
    }

    // Scene Controllers
    @Override
    public void setScoreDisplayController(ScoreDisplayController<SpadesGame> scoreDisplayController) {
        super.setScoreDisplayController(scoreDisplayController);

        // The cast assumes the controller passed in is a SpadesScoreDisplayController; any other
        // type throws ClassCastException.
        spadesScoreDisplayController = (SpadesScoreDisplayController)scoreDisplayController;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
