/*
 * When a game starts, reads the chosen options and queues two analytics events, one for gameplay
 * options and one for display options. Both events carry the same Context and Matchmaking entries,
 * so they can be split by single-player or multiplayer mode. Every value is stored as a string.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.notifications.handlers.GameDidStartNotificationHandler;

import java.util.HashMap;

public class SpadesGameDidStartNotificationHandler extends GameDidStartNotificationHandler<SpadesGame> {
    @Override
    protected void trackGameOptionsUsed(SpadesGame game) {
        final int difficulty = game.getOptions().getAiLevel().intValue();
        final boolean autoplay = appKeyValueStore.getBoolean("ASAutoplayKey");
        // Speed is multiplied by ten and truncated toward zero, so a speed of 0.75 becomes 7.5 and
        // is reported as "7".
        final int gamespeed = (int)(game.getOptions().getGameSpeed() * 10.0f);
        final int winningScore = game.getOptions().getWinningScore().intValue();
        final boolean allowBlindNil = game.getOptions().isAllowBlindNil();

        HashMap gameplayOptions = new HashMap<String, Object>() {{
            put("Difficulty", Integer.toString(difficulty));
            put("WinningScore", Integer.toString(winningScore));
            put("AllowBlindNil", Boolean.toString(allowBlindNil));
            put("Context", (game.isMultiplayer() ? "Multiplayer" : "Singleplayer"));
            // Matchmaking is reported as true only in multiplayer games, so a matchmaking flag
            // left set during single play still shows as false.
            put("Matchmaking", Boolean.toString(game.isMultiplayer() && multiplayerState.isMatchmaking()));
        }};

        analytics.cacheEvent("Options/GameStartedWithGameplayOptions", gameplayOptions);

        HashMap displayOptions = new HashMap<String, Object>() {{
            put("Autoplay", Boolean.toString(autoplay));
            put("Speed", Integer.toString(gamespeed));
            put("Context", (game.isMultiplayer() ? "Multiplayer" : "Singleplayer"));
            put("Matchmaking", Boolean.toString(game.isMultiplayer() && multiplayerState.isMatchmaking()));
        }};

        analytics.cacheEvent("Options/GameStartedWithDisplayOptions", displayOptions);
    }
}
