package com.ixdaria.cardgame.ui.input;

import android.view.MotionEvent;

import com.ixdaria.android.input.TouchEventHandler;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.ui.CardGameUIHumanPlayer;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.Viewport;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.mobilestorm.scenegraph.SceneObjectHit;

/**
 * What the card playing touch handlers share: finding the card of the local player's hand under a
 * touch, and playing it when the game waits for the local player and the card may be played.
 */
public abstract class CardPlayingTouchEventHandler implements TouchEventHandler {

    protected Scene scene;
    protected Viewport mainViewport;
    protected CardPlayingHelper<CardGame<?, ?>> cardPlayingHelper;
    protected CardGame<?, ?> game;
    protected Player localPlayer;

    public CardPlayingTouchEventHandler() {
        DependencyInjector.requestInjection(this, Scene.class);
        DependencyInjector.requestInjection(this, "MainViewport", "mainViewport");
        DependencyInjector.requestInjection(this, "CardPlayingHelper", "cardPlayingHelper");
        DependencyInjector.requestInjection(this, "Game", "game");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
    }

    /**
     * The card of the local player's hand that a ray through the point hits first, or null.
     */
    protected GraphicsCard playerCardAt(MotionEvent event) {
        if (event == null) {
            return null;
        }

        SceneObjectHit hit = scene.getFirstHitSceneObject(mainViewport.rayFromPoint(event.getX(), event.getY()));
        SceneObject hitObject = hit == null ? null : hit.getSceneObject();

        return (hitObject instanceof GraphicsCard && hitObject.isInGroup("PlayerCards")) ? (GraphicsCard) hitObject : null;
    }

    /**
     * @return true if the card was played
     */
    protected boolean playCard(GraphicsCard graphicsCard) {
        if (graphicsCard == null || game == null || !(localPlayer instanceof CardGameUIHumanPlayer)
                || !cardPlayingHelper.awaitingActionFromLocalPlayer(game)
                || !((CardGameUIHumanPlayer<?>) localPlayer).getPlayableCards().contains(graphicsCard.getCard())) {
            return false;
        }

        return cardPlayingHelper.handlePlayOfCard(game, graphicsCard.getCard(), CardPlayType.FromHand);
    }
}
