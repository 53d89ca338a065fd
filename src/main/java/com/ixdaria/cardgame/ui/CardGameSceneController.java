/*
 * Gives scene controllers the current game and local player, which CardGameLifecycleManager
 * registers as "Game" and "LocalPlayer". It also requests the card texture manager and the texture
 * loader by injection when the controller is made.
 */
package com.ixdaria.cardgame.ui;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.TextureLoader;

/**
 * A scene controller of the current game ("Game") as seen by the local player ("LocalPlayer").
 */
public abstract class CardGameSceneController<CardGameType extends CardGame<?, ?>> extends SceneController {

    protected CardGameType game;
    protected Player localPlayer;
    protected CardTextureManager cardTextureManager;
    protected TextureLoader textureLoader;

    public CardGameSceneController() {
        // By this point the superclass constructor has already registered this controller and
        // requested the scene, notification center and UI delegate.
        DependencyInjector.requestInjection(this, "Game", "game");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
        DependencyInjector.requestInjection(this, CardTextureManager.class);
        DependencyInjector.requestInjection(this, TextureLoader.class);
    }
}
