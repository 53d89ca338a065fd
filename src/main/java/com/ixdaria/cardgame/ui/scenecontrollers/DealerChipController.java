/*
 * Places a dealer chip model in the card table scene and animates it in front of whichever player
 * is dealing. The controller registers itself with the dependency injector and receives a
 * ModelLoader through setModelLoader. initializeSceneGraph must run after that injection, because
 * it loads the model. It must also run before any move, because moveDealerChipToPositionOfDealer
 * finds the chip by the name "DealerChip" that initialization gives it. Targets are chosen
 * relative to the local player, then animated on the chip's x and y properties.
 */
package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.util.wavefront.Model;
import com.ixdaria.mobilestorm.util.wavefront.ModelLoader;
import com.galroren.util.Tuple;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DealerChipController<CardGameType extends CardGame<?,?>> extends CardGameSceneController<CardGameType> {

    private static final Logger logger = LoggerFactory.getLogger("DealerChipController");

    /**
     * Null until the injector calls setModelLoader; initializeSceneGraph dereferences it without a
     * check.
     */
    private ModelLoader modelLoader;

    public DealerChipController() {
        DependencyInjector.registerObject(this, "DealerChipController");
        DependencyInjector.requestInjection(this, ModelLoader.class);
    }

    @Override
    public void initializeSceneGraph() {

        SceneNode pivotNode = scene.getSceneNodeByName("pivotNode");
        Model model = modelLoader.load("libCardGameUI/models/dealer_chip_triangle_faces.obj");

        SceneNode dealerChipNode = pivotNode.createChild();

        // The model and its scale sit on this inner node, so the named outer node carries only the
        // pitch and the animated position.
        SceneNode chipNode = dealerChipNode.createChild();

        dealerChipNode.addName("DealerChip");
        dealerChipNode.pitch(90.0f);

        chipNode.addSceneObject(model);
        chipNode.scale(0.225f, 0.275f, 0.225f);
    }

    public Finishable moveDealerChipToPositionOfDealer(CardGameHand hand) {

        FinishableSet finishable = new FinishableSet();
        finishable.setName("DealerChipController.moveDealerChipToPositionOfDealer");

        // Target coordinates depend on the dealer's seat as seen from localPlayer, not on an
        // absolute seat.
        Tuple<Float, Float> pos = getDealerChipPosition(hand);

        SceneNode dealerChipNode = scene.getSceneNodeByName("DealerChip");

        List<EndPropertyAnimationDesc> animations = Arrays.asList(
            new EndPropertyAnimationDesc(dealerChipNode, "xPos", pos.getItem1(), 0.5f, -1),
            new EndPropertyAnimationDesc(dealerChipNode, "yPos", pos.getItem2(), 0.5f, -1)
        );

        // Every animation the scene returns for the two descriptions is gathered into the set that
        // is handed back to the caller.
        for (Animation animation : scene.submitAnimations(animations)) {
            finishable.add(animation);
        }

        return finishable;
    }

    private Tuple<Float, Float> getDealerChipPosition(CardGameHand hand) {

        RelativePlayerPosition dealerPosition = hand.getDealer().getPositionRelativeToPlayer(localPlayer);

        // Top and Right share this x of -3.0, while Left and Bottom use their own x; for example,
        // a dealer on the local player's right yields (-3.0, 1.8).
        Float x = -3.0f;
        switch (dealerPosition) {
            case Top: {
                return new Tuple<Float, Float>(x, -1.25f);
            }

            case Left: {
                return new Tuple<Float, Float>(2.8f, 1.3f);
            }

            case Right: {
                return new Tuple<Float, Float>(x, 1.8f);
            }

            case Bottom: {
                return new Tuple<Float, Float>(3.00f, -1.05f);
            }
        }

        // Reached only when the position matches none of the four cases, which sends the chip to
        // (0, 0).
        return new Tuple<Float, Float>(0f, 0f);
    }

    public void setModelLoader(ModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }
}
