/*
 * Base score screen that redraws scores through updateScores once the game, the local player and
 * the view are all present, whichever arrives last. It hands the continue action to the lifecycle
 * manager.
 */
package com.ixdaria.cardgame.ui;

import android.os.Bundle;
import android.view.View;

import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;

public abstract class CardGameScoreFragment<CardGameType extends CardGame<?, ?>> extends AstarFullscreenFragment {

    /**
     * Guards continueGame so repeated taps hide the scores only once. onResume clears it so a
     * later showing of the screen can continue again.
     */
    protected boolean didContinue = false;

    protected CardGameType game;

    protected Player localPlayer;

    protected CardGameLifecycleManager<CardGameType> cardGameLifecycleManager;

    public CardGameScoreFragment() {
        DependencyInjector.requestInjection(this, "Game", "game");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
        DependencyInjector.requestInjection(this, "CardGameLifecycleManager", "cardGameLifecycleManager");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers the case where the game and player were injected before the view existed; the
        // setters cover the opposite order.
        if (game != null && localPlayer != null) {
            updateScores();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        didContinue = false;
    }

    public void continueGame() {
        if (!didContinue) {
            didContinue = true;

            cardGameLifecycleManager.hideScores();
        }
    }

    public abstract void updateScores();

    // Accessors
    public void setGame(CardGameType game) {
        this.game = game;

        // The view check keeps updateScores from running before onViewCreated, which then does the
        // first update.
        if (game != null && localPlayer != null && getView() != null) {
            updateScores();
        }
    }

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;

        if (game != null && localPlayer != null && getView() != null) {
            updateScores();
        }
    }

    public void setCardGameLifecycleManager(CardGameLifecycleManager<CardGameType> cardGameLifecycleManager) {
        this.cardGameLifecycleManager = cardGameLifecycleManager;
    }

}
