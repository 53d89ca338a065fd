/*
 * Spades variant of the game-end handler that gives result tracking an empty body, so nothing is
 * recorded here.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.notifications.handlers.GameDidEndNotificationHandler;

public class SpadesGameDidEndNotificationHandler extends GameDidEndNotificationHandler<SpadesGame> {
    @Override
    protected void trackGameResult(SpadesGame game) {
        // Do nothing.
    }
}
