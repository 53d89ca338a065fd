package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.android.AndroidTimedFinishable;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds trick logic: moving tricks to the trick winner and removing the taken cards from the scene.
 */
public class TrickController<CardGameType extends CardGame<?, ?>> extends CardGameSceneController<CardGameType> {

    private static final Logger logger = LoggerFactory.getLogger("TrickController");

    public TrickController() {
        DependencyInjector.registerObject(this, "TrickController");
    }

    public Finishable giveTricksToTrickWinner(final Player trickWinner, final CardGameHand hand, final boolean isLastTrickOfGame) {

        // The entire center pile should go to the winner.
        RelativePlayerPosition relativePlayerPosition = trickWinner.getPositionRelativeToPlayer(this.localPlayer);

        // Positions without a case leave both shifts at 0, so the cards collect at the center.
        int xShift = 0;
        int yShift = 0;

        switch(relativePlayerPosition) {

            case Top:
                // Each shift moves the pile 5 units toward the winner's side.
                yShift = 5;
                break;

            case Bottom:
                yShift = -5;
                break;

            case Left:
                xShift = -5;
                break;

            case Right:
                xShift = 5;
                break;
        }

        FinishableSet animationFinishableSet = new FinishableSet();
        animationFinishableSet.setName("TrickController.giveTricksToTrickWinner");

        // Finishes when all trick card animations are done; the cards are then hidden.
        final FinishableSet trickHideFinishableSet = new FinishableSet();
        trickHideFinishableSet.setName("TrickController.giveTricksToTrickWinner.trickHideFinishableSet");

        // Normal trick: 0.25 s move after a 0.5 s delay, 0.75 s in all. Last trick of the game:
        // 0.125 s after 0.05 s, 0.175 s in all.
        float animationTime = 0.25f;
        float animationDelay = 0.5f;

        if (isLastTrickOfGame) {
            animationTime = 0.125f;
        }

        // The last trick of the game uses a much shorter delay.
        if (isLastTrickOfGame) {
            animationDelay = 0.05f;
        }

        // After this trick ends, the hand will actually be over.
        if (hand.handOver()) {
            // The returned set waits on a timer of the same total length only when the hand is
            // over. The card animations are tracked only by trickHideFinishableSet.
            animationFinishableSet.add(AndroidTimedFinishable.withTime(animationTime + animationDelay));
        }

        // Spin through all of the cards that went to the center pile and send them over to the winner.
        List<SceneObject> trickPlayedCards = scene.getSceneObjectGroupByName("TrickPlayedCards");

        for (final SceneObject trickPlayedCardObj : trickPlayedCards) {
            // The cast assumes this group holds only GraphicsCard objects.
            GraphicsCard trickPlayedCard = (GraphicsCard) trickPlayedCardObj;

            final SceneNode sceneNode = trickPlayedCard.getSceneNode();

            final List<EndPropertyAnimationDesc> animDescriptions = Arrays.asList(
                    new EndPropertyAnimationDesc(sceneNode,
                            "xPos",
                            xShift,
                            animationTime,
                            animationDelay),
                    new EndPropertyAnimationDesc(sceneNode,
                            "yPos",
                            yShift,
                            animationTime,
                            animationDelay),
                    new EndPropertyAnimationDesc(sceneNode,
                            "rollAngle",
                            0,
                            animationTime,
                            animationDelay)
            );

            final List<Animation> animations = scene.submitAnimations(animDescriptions);

            for (final Animation animation : animations) {
                trickHideFinishableSet.add(animation);
            }

            // Regrouping keeps these cards out of the next trick's TrickPlayedCards and lets
            // hideTrickPlayedCards find them.
            trickPlayedCard.addToGroup("OldTrickPlayedCards");
            trickPlayedCard.removeFromGroup("TrickPlayedCards");
        }

        // Once all trick animations finish, remove the old trick cards from the scene.
        trickHideFinishableSet.afterFinished(new Runnable() {
            @Override
            public void run() {
                // The scene graph is changed inside a scene transaction.
                scene.runInTransaction(new Runnable() {
                    @Override
                    public void run() {

                        hideTrickPlayedCards();
                    }
                });
            }
        });

        return animationFinishableSet;
    }

    private void hideTrickPlayedCards() {
        // Once the trick has been taken, then the cards can be hidden.
        // Hide them by yanking them out of the scene graph.
        List<SceneObject> oldTrickPlayedCards = scene.getSceneObjectGroupByName("OldTrickPlayedCards");

        for (SceneObject oldTrickPlayedCardObj : oldTrickPlayedCards) {
            GraphicsCard oldTrickPlayedCard = (GraphicsCard) oldTrickPlayedCardObj;

            SceneNode sceneNode = oldTrickPlayedCard.getSceneNode();
            SceneNode sceneNodeParent = sceneNode.getParent();

            // Detaching the node, then removing the card from it, takes the card out of the scene
            // graph. An empty group does nothing.
            sceneNodeParent.detach(sceneNode);
            sceneNode.removeSceneObject(oldTrickPlayedCard);
        }

        logger.debug("Node count {}", scene.getSceneNodeCount());
    }
}
