/*
 * Turns the local player's card choices into Spades play actions. The hand controller, scene and
 * local player arrive by injection. The controller's card-playing flag both reports whether input
 * is awaited and is cleared as soon as a card is played from the hand, so no further play is
 * accepted until something sets it again.
 */
package com.ixdaria.spades.cardgame.ui;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.SpadesHandGameplayStage;
import com.ixdaria.cardgame.ui.input.CardPlayType;
import com.ixdaria.cardgame.ui.input.CardPlayingHelper;
import com.ixdaria.cardgame.ui.scenecontrollers.HandController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.Scene;

import java.util.HashSet;
import java.util.Set;

public class SpadesCardPlayingHelper implements CardPlayingHelper<SpadesGame> {
    private static final Set<SpadesHandGameplayStage> CardPlayingStages = new HashSet<SpadesHandGameplayStage>() {{
        add(SpadesHandGameplayStage.PlayCardsStage);
    }};

    private Player localPlayer;
    private Scene scene;
    private HandController<SpadesGame> handController;

    public SpadesCardPlayingHelper() {
        DependencyInjector.requestInjection(this, Scene.class);
        DependencyInjector.requestInjection(this, "HandController", "handController");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
    }

    @Override
    public boolean awaitingActionFromLocalPlayer(SpadesGame game) {
        return this.handController.isCardPlayingAllowed();
    }

    @Override
    public boolean handlePlayOfCard(SpadesGame game, Card card, CardPlayType cardPlayType) {
        SpadesHand hand = game.getCurrentHand();

        // CardPlayType is tested as a bit set, so a value that combines FromHand with other bits
        // still counts. Plays without that bit return false and leave the game untouched.
        if ((cardPlayType.intValue() & CardPlayType.FromHand.intValue()) > 0) {
            // Input is disabled before the action is sent, so the card cannot be submitted twice
            // while the game handles it.
            handController.setCardPlayingAllowed(false);
            game.playAction(new PlayCardAction(card));

            return true;
        }

        return false;
    }

    public void setHandController(HandController<SpadesGame> handController) {
        this.handController = handController;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }
}
