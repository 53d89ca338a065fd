/*
 * Ends a game: the subclass tracks the result, the turn marker is cleared, and the local player
 * sees a win or loss alert. Once the alert finishes, the notification is finished and the
 * lifecycle manager is told the game is over.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * The game is over: its result is tracked and told at the local player's seat, then the game
 * leaves the table.
 */
public abstract class GameDidEndNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    protected abstract void trackGameResult(CardGameType game);

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        trackGameResult(game);

        scoreDisplayController.updateCurrentTurn(null, false);

        String result = game.playerDidWin(localPlayer) ? "You won!" : "You lost.";

        afterFinished(notification, playerMessageController.displayAlert(result, localPlayer, 2.0f, 0.5f), () -> {
            // This path calls the processor directly rather than finishAfter, so cleanup() is not
            // run; the finish call comes before gameOver.
            gameNotificationProcessor.finishedHandlingCurrentNotification(this);

            cardGameLifecycleManager.gameOver();
        });
    }

    @Override
    public String getHandledNotificationName() {
        return "GameDidEndNotification";
    }
}
