/*
 * Closes a trick on the table. The winner and the hand come from the notification's user info, and
 * the score display's tricks-won counts are refreshed for that hand. The trick controller then
 * moves the played cards to the winner, and the notification finishes only when that move reports
 * it is done.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.cardgame.ui.scenecontrollers.TrickController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;

/**
 * The trick's cards go to its winner, and the tricks won are counted on the table.
 */
public class TrickDidEndNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    private TrickController<CardGameType> trickController;

    public TrickDidEndNotificationHandler() {
        DependencyInjector.requestInjection(this, "TrickController", "trickController");
    }

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        Player trickWinner = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoTrickWinnerKey);
        CardGameHand hand = (CardGameHand) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);
        // True only when this trick ends the hand and the game is over as well, so the trick
        // controller can treat the final trick of the game apart from the rest.
        boolean isLastTrickOfGame = hand.handOver() && game.isGameOver();

        scoreDisplayController.updateTricksWonCountsForHand(hand);

        finishAfter(notification, trickController.giveTricksToTrickWinner(trickWinner, hand, isLastTrickOfGame));
    }

    @Override
    public String getHandledNotificationName() {
        return "TrickDidEndNotification";
    }

    public void setTrickController(TrickController<CardGameType> trickController) {
        this.trickController = trickController;
    }
}
