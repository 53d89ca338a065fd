/*
 * Handles a request for a player to act in Spades. For any player, it may first add a timed pause
 * during bidding, then hands off to the base handler. In multiplayer blind-nil games, it offers
 * the see-cards dialog when the requested player is a non-UI player listed first in the hand. For
 * the local human, it shows the bid or blind-nil dialog during bidding, or else plays a card or
 * lets the user play one. On each local path the processor is told the notification is finished,
 * either at once or after the finishable set completes.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.android.AndroidTimedFinishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.SpadesHandGameplayStage;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.ui.GameSpeedUtil;
import com.ixdaria.cardgame.ui.MainActivity;
import com.ixdaria.cardgame.ui.notifications.handlers.PlayerDidReceiveActionRequestNotificationHandler;
import com.ixdaria.cardgame.ui.view.GameplayDialog;
import com.ixdaria.cardgame.ui.view.GameplayDialogLifecycleManager;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.cardgame.ui.SpadesUIHumanPlayer;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesHandController;
import com.ixdaria.spades.view.BidDialog;
import com.ixdaria.spades.view.BlindNilDialog;
import com.ixdaria.spades.view.BlindNilDialogLifecyleManager;
import com.galroren.util.Factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesPlayerDidReceiveActionRequestNotificationHandler extends PlayerDidReceiveActionRequestNotificationHandler<SpadesGame, SpadesHand> {
    private static final Logger logger = LoggerFactory.getLogger("SpadesPlayerDidReceiveActionRequestNotificationHandler");

    private MainActivity mainActivity;
    private SpadesHandController spadesHandController;

    private BlindNilDialogLifecyleManager blindNilDialogLifecycleManager;
    private GameplayDialogLifecycleManager<SpadesGame> bidDialogLifecycleManager;

    public SpadesPlayerDidReceiveActionRequestNotificationHandler() {
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
        DependencyInjector.requestInjection(this, "HandController", "spadesHandController");

        // The anonymous factory reads the mainActivity field when create() is called, not when it
        // is built here, so it uses whatever activity injection has set by then.
        this.blindNilDialogLifecycleManager = new BlindNilDialogLifecyleManager(new Factory<BlindNilDialog>() {
            @Override
            public BlindNilDialog create() {
                return new BlindNilDialog(mainActivity);
            }
        });

        // Same pattern as the blind-nil factory: each dialog is built from the main activity as it
        // stands when create() runs.
        this.bidDialogLifecycleManager = new GameplayDialogLifecycleManager<SpadesGame>(new Factory<GameplayDialog<SpadesGame>>() {
            @Override
            public GameplayDialog<SpadesGame> create() {
                return new BidDialog(mainActivity);
            }
        });
    }

    @Override
    protected void handlePlayerRequest(final FinishableSet finishableSet, Player player, SpadesGame game, SpadesHand hand) {
        // The pause is added only when autoplay is off, blind nil is disabled and the hand is in
        // the bid stage. Its length is twice the value picked for the game speed from 0.3, 0.2 and
        // 0.1; a pick of 0.2 gives 0.4.
        if (!handController.isAutoplaying()) {
            if (!game.getOptions().isAllowBlindNil()) {
                if (hand.getCurrentStage() == SpadesHandGameplayStage.BidStage) {
                    float waitTime = GameSpeedUtil.speedForRange(game.getOptions().getGameSpeed(), 0.3f, 0.2f, 0.1f);
                    finishableSet.add(AndroidTimedFinishable.withTime(waitTime * 2.0f));
                }
            }
        }

        // The base handler runs after the pause has been added, so the set it receives already
        // holds that pause.
        super.handlePlayerRequest(finishableSet, player, game, hand);

        if (!(player instanceof SpadesUIHumanPlayer) && game.isMultiplayer() && game.getOptions().isAllowBlindNil() && hand.getCurrentStage().equals(SpadesHandGameplayStage.BidStage) && player.equals(hand.getPlayers().get(0))) {
            showSeeCardsOption();
        }
    }

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        super.handleInternalInsideSceneTransaction(notification);
    }

    /**
     * A non-empty list of available actions is taken to mean a bid is due. An empty list sends the
     * request down the card-play branch.
     */
    @Override
    protected void handleLocalPlayerRequest(final FinishableSet finishableSet, Player player, SpadesGame game, SpadesHand hand) {
        SpadesUIHumanPlayer humanPlayer = (SpadesUIHumanPlayer)player;

        // Bid on my hand
        if (humanPlayer.getAvailableActions().size() > 0) {
            // Check to see whether we should autoplay
            if (CardGameDebugConstants.ForceAutoplay) {
                // With the debug flag set, a fixed bid of 3 is played and the notification is
                // reported finished at once, without waiting on the set.
                BidAction action = new BidAction();
                action.setBidAmount(3);

                game.playAction(action);
                gameNotificationProcessor.finishedHandlingCurrentNotification(this);
            } else {
                // Showing the dialog adds nothing to the set; the notification is reported
                // finished only when the set completes.
                presentBidDialog();

                // Proceed with the bid choice, decided by the users
                finishableSet.afterFinished(new Runnable() {
                    @Override
                    public void run() {
                        gameNotificationProcessor.finishedHandlingCurrentNotification(SpadesPlayerDidReceiveActionRequestNotificationHandler.this);
                    }
                });
            }
        } // Play a card in my hand
        else {
            // Autoplay here covers both the hand controller's autoplay mode and the debug flag.
            boolean shouldAutoplay = handController.isAutoplaying() || CardGameDebugConstants.ForceAutoplay;

            if (shouldAutoplay && (humanPlayer.getPlayableCards().size() > 0)) {
                // The finish callback is registered before the card is played, so it is already in
                // place if playing the action completes the set right away.
                finishableSet.afterFinished(new Runnable() {
                    @Override
                    public void run() {
                        gameNotificationProcessor.finishedHandlingCurrentNotification(SpadesPlayerDidReceiveActionRequestNotificationHandler.this);
                    }
                });

                // Autoplay picks the highest playable card; the size check above guarantees there
                // is at least one.
                Card card = humanPlayer.getHighestPlayableCard();
                PlayCardAction action = new PlayCardAction(card);

                game.playAction(action);
            } else {
                // Reached when autoplay is off or no card is playable. Card input is enabled, and
                // the result of hiding the unplayable cards joins the set.
                handController.setCardPlayingAllowed(true);

                finishableSet.add(handController.hideUnplayableCards(humanPlayer));

                // Wait for the human player to decide which card to play
                finishableSet.afterFinished(new Runnable() {
                    @Override
                    public void run() {
                        // Lock down the scene
                        scene.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                handController.setHumanCardsPlayability();
                            }
                        });

                        gameNotificationProcessor.finishedHandlingCurrentNotification(SpadesPlayerDidReceiveActionRequestNotificationHandler.this);
                    }
                });
            }
        }
    }

    /**
     * Passes false to the blind-nil dialog manager, whereas presentBidDialog passes true when the
     * local player may bid blind nil.
     */
    public void showSeeCardsOption() {
        blindNilDialogLifecycleManager.showDialog(false);
    }

    public void presentBidDialog() {
        SpadesUIHumanPlayer player = (SpadesUIHumanPlayer)localPlayer;

        // The check builds a fresh BlindNilBidAction, so it relies on action equality to match any
        // blind-nil action in the list.
        if (player.getAvailableActions().contains(new BlindNilBidAction())) {
            blindNilDialogLifecycleManager.showDialog(true);
        } else {
            // For a normal bid, the local player's cards are flipped over before the bid dialog
            // opens; the blind-nil branch leaves them untouched.
            spadesHandController.flipOverPlayerCardsInHand(game.getCurrentHand());
            bidDialogLifecycleManager.showDialog();
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setSpadesHandController(SpadesHandController spadesHandController) {
        this.spadesHandController = spadesHandController;
    }
}
