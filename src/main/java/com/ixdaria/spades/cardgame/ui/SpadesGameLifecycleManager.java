/*
 * Supplies the Spades pieces that the shared card game lifecycle asks for: a game built from
 * stored options, its class, AI engine, human player and JSON unarchiver. The score button is also
 * hidden and shown along with the other game buttons.
 */
package com.ixdaria.spades.cardgame.ui;

import com.ixdaria.cardgame.AiLevel;
import com.ixdaria.cardgame.CardGameAIEngine;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesAIEngine;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesWinningScore;
import com.ixdaria.cardgame.ui.CardGameLifecycleManager;
import com.ixdaria.cardgame.ui.CardGameUIHumanPlayer;
import com.ixdaria.json.JsonUnarchiver;
import com.ixdaria.spades.json.SpadesJsonUnarchiver;

import java.util.List;

public class SpadesGameLifecycleManager extends CardGameLifecycleManager<SpadesGame> {
    @Override
    protected SpadesGame getCardGame(List<Player> players) {
        SpadesGameOptions options = new SpadesGameOptions();
        // The stored integer is divided by 100, so a stored 150 gives a game speed of 1.5.
        options.setGameSpeed(this.appKeyValueStore.getInt("ASGameSpeedKey") / 100.0f);
        // The stored difficulty is an index into AiLevel.values(). A value outside that range
        // throws ArrayIndexOutOfBoundsException.
        options.setAiLevel(AiLevel.values()[this.appKeyValueStore.getInt("ASDifficultyKey")]);
        // The winning score is stored as an int and mapped through
        // SpadesWinningScore.fromIntValue.
        options.setWinningScore(SpadesWinningScore.fromIntValue(this.appKeyValueStore.getInt(SpadesGameKeys.ASWinningScoreKey)));
        options.setAllowBlindNil(this.appKeyValueStore.getBoolean(SpadesGameKeys.ASAllowBlindNilKey));
        return new SpadesGame(players, options);
    }

    @Override
    protected Class getCardGameClass() {
        return SpadesGame.class;
    }

    @Override
    protected CardGameAIEngine getAIEngine() {
        return new SpadesAIEngine();
    }

    @Override
    protected CardGameUIHumanPlayer getUIHumanPlayer() {
        return new SpadesUIHumanPlayer();
    }

    @Override
    public JsonUnarchiver getJsonArchiver() {
        return new SpadesJsonUnarchiver();
    }

    @Override
    public void hideGameButtons() {
        super.hideGameButtons();
        mainActivity.hideScoreButton(true);
    }

    @Override
    public void showGameButtons(boolean animated) {
        super.showGameButtons(animated);
        mainActivity.showScoreButton(true);
    }
}
