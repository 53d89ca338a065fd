/*
 * Animates the deal of a 52-card Spades hand to four seats placed relative to the local player,
 * and rebuilds the same layout without animation when a saved game is resumed. dealCards creates
 * every card node first, then gives each one two stages of property animations. The first is a
 * jittered flight toward its seat; the second settles it into the seat's final pose once all cards
 * have been dealt. Every animation goes into one FinishableSet returned to the caller. Opponents'
 * cards are hidden after settling, while the local player's cards stay visible in the
 * "PlayerCards" group. continueSavedGame sets those same final poses directly and lays out the
 * trick in progress.
 */
package com.ixdaria.spades.cardgame.ui.scenecontrollers;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.PlayerHand;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.Trick;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.GameSpeedUtil;
import com.ixdaria.cardgame.ui.scenecontrollers.DeckController;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.animation.PropertyAnimationDesc;
import com.ixdaria.mobilestorm.animation.StartEndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.galroren.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesDeckController extends DeckController<SpadesGame> {

    private static final Logger logger = LoggerFactory.getLogger("SpadesDeckController");

    @Override
    public Finishable dealCards(SpadesGame game) {
        shuffleSound.play();

        // The dealer's seat relative to the local player is passed to createCardNode for every new
        // card.
        RelativePlayerPosition dealerPosition = game.getCurrentHand().getDealer().getPositionRelativeToPlayer(localPlayer);

        FinishableSet set = new FinishableSet();
        set.setName("SpadesDeckController.dealCards");

        List<SceneNode> cardNodes = new ArrayList<SceneNode>();

        // The outer loop runs over card positions and the inner loop over hands, so node k is card
        // k / 4 of hand k % 4. For example, node 5 is card 1 of hand 1. Each of the four hands
        // must hold 13 initial cards.
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 4; j++) {
                cardNodes.add(createCardNode(game.getCurrentHand().getPlayerHands().get(j).getInitialCards().get(i), cardNodes.size(), dealerPosition));
            }
        }

        // Every duration and gap is multiplied by the modifier for the chosen game speed, so
        // slower or faster settings stretch the whole deal evenly.
        float dealTransitionLength = 1.25f * GameSpeedUtil.getSpeedModifier(game.getOptions().getGameSpeed());
        float moveToSpotTransitionLength = 1.0f * GameSpeedUtil.getSpeedModifier(game.getOptions().getGameSpeed());

        float timeBetweenCards = 0.02f * GameSpeedUtil.getSpeedModifier(game.getOptions().getGameSpeed());

        // cardSpread sets the horizontal distance for the left and right seats, and scale sets the
        // vertical distance for the top and bottom seats. The two values keep a 1.4 ratio and are
        // swapped on a portrait screen, where width is less than height.
        float cardSpread = 7.4f;
        float scale = 5.2857146f;
        if (AndroidUtils.getDisplayMetrics().widthPixels < AndroidUtils.getDisplayMetrics().heightPixels) {
            cardSpread = 5.2857146f;
            scale = 7.4f;
        }

        // Settle animations start at defaultStartTime + 1.0, after the last flight ends. At a
        // modifier of 1, defaultStartTime = 1.25 + 52 * 0.02 + 0.05 = 2.34, so settling starts at
        // 3.34. The last card's flight starts at 1.0 + 52 * 0.02 = 2.04 and ends at 3.29.
        float defaultStartTime = dealTransitionLength + (timeBetweenCards * 52) + 0.05f;

        // cardIndex is incremented before use, so the first card's flight starts at 1.0 + 1 * gap.
        // cardInHandIndex walks the node list in creation order.
        int cardIndex = 0;
        int cardInHandIndex = 0;
        for (int j = 0; j < 13; j++) {
            // One card sound plays per round of four cards, timed to that round's first flight.
            playCardSound.playAfterDelay(1.0f + (cardIndex * timeBetweenCards));

            // Node k is paired with the k-th player of getPlayers here, which relies on getPlayers
            // listing players in the same order as getPlayerHands.
            for (final Player p : game.getCurrentHand().getPlayers()) {
                cardIndex++;
                // Java's % keeps the sign of the dividend. The tilt therefore falls in 0..24
                // degrees if randomInt returns only non-negative values, and in -24..24 otherwise.
                // random2 * 0.5 adds up to 4.5 more degrees.
                int rotation = ((RandomUtil.randomInt() % 25));

                int random2 = (RandomUtil.randomInt() % 10);
                float randomTranslation = RandomUtil.randomFloat(-0.5f, 0.5f);
                float randomTranslation2 = RandomUtil.randomFloat(-0.15f, 0.15f);

                RelativePlayerPosition relativePosition = p.getPositionRelativeToPlayer(localPlayer);

                final SceneNode cardNode = cardNodes.get(cardInHandIndex);

                // During its flight each card's zPos moves to 0.5 below its current value.
                PropertyAnimationDesc startPositionAnimation = new EndPropertyAnimationDesc(cardNode, "zPos", cardNode.getzPos() - 0.5f, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards));

                set.add(scene.submitAnimation(startPositionAnimation));

                // The left card flies to x = -cardSpread / 2 with up to 0.15 of jitter, and to a y
                // jitter of up to 0.5. It then settles back to roll 270, y 0 and pitch 90, and
                // slides out to -1.5 * cardSpread / 2. In landscape that slide goes from -3.7 to
                // -5.55. The constant expressions multiplied by 0 all evaluate to 0.
                if (relativePosition == RelativePlayerPosition.Left) {
                    cardNode.addToGroup("CardNodes:Left");

                    List<PropertyAnimationDesc> animations = Arrays.asList(
                            new EndPropertyAnimationDesc(cardNode, "xPos", -cardSpread / 2.0f + randomTranslation2, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new EndPropertyAnimationDesc(cardNode, "rollAngle", (270.0f + (random2 * (0.5f - 0)) + rotation), dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "rollAngle", (270.0f + (random2 * (0.5f - 0)) + rotation), 270f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new EndPropertyAnimationDesc(cardNode, "yPos", -0.5f / 2.0f * 0 + 0.5f * 0 + randomTranslation, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "yPos", -0.5f / 2.0f * 0 + 0.5f * 0, 0.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),
                            new EndPropertyAnimationDesc(cardNode, "pitchAngle", 90.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new StartEndPropertyAnimationDesc(cardNode, "xPos", -cardSpread / 2.0f, -1.5f * cardSpread / 2.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f)
                    );

                    for (Animation animation : scene.submitAnimations(animations)) {
                        set.add(animation);
                    }

                    // The delay equals the settle start plus its length, so the card is hidden
                    // only once it has reached its seat. The change is applied inside
                    // scene.runInTransaction.
                    AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
                        @Override
                        public void run() {
                            scene.runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    cardNode.setVisible(false);
                                }
                            });
                        }
                    }, (1.0f + defaultStartTime + moveToSpotTransitionLength));
                } else if (relativePosition == RelativePlayerPosition.Top) {
                    // The top card flies to y = scale / 2 and then settles further out to y =
                    // scale, pitch 90 and zPos 3, with its roll and x jitter cleared.
                    cardNode.addToGroup("CardNodes:Top");

                    List<PropertyAnimationDesc> animations = Arrays.asList(
                            new EndPropertyAnimationDesc(cardNode, "yPos", (scale / 2.0f + randomTranslation2), dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new EndPropertyAnimationDesc(cardNode, "rollAngle", (180.0f + (random2 * (0.5f - 0)) + rotation), dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "rollAngle", (180.0f + (random2 * (0.5f - 0)) + rotation), 180f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new EndPropertyAnimationDesc(cardNode, "xPos", -0.5f / 2.0f * 0 + 0.5f * 0 + randomTranslation, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "xPos", -0.5f / 2.0f * 0 + 0.5f * 0, 0.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new EndPropertyAnimationDesc(cardNode, "pitchAngle", 90.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),
                            new StartEndPropertyAnimationDesc(cardNode, "yPos", scale / 2.0f, scale, moveToSpotTransitionLength, defaultStartTime + 1.0f),
                            new EndPropertyAnimationDesc(cardNode, "zPos", 3, moveToSpotTransitionLength, defaultStartTime + 1.0f)
                            );

                    for (Animation animation : scene.submitAnimations(animations)) {
                        set.add(animation);
                    }

                    AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
                        @Override
                        public void run() {
                            scene.runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    cardNode.setVisible(false);
                                }
                            });
                        }
                    }, (1.0f + defaultStartTime + moveToSpotTransitionLength));
                } else if (relativePosition == RelativePlayerPosition.Right) {
                    // The right seat mirrors the left: cards fly to +cardSpread / 2 and settle at
                    // +1.5 * cardSpread / 2. The pitch target adds 90 to the node's current pitch;
                    // cardNodes.get(cardInHandIndex) is the same node as cardNode.
                    cardNode.addToGroup("CardNodes:Right");

                    List<PropertyAnimationDesc> animations = Arrays.asList(
                            new EndPropertyAnimationDesc(cardNode, "xPos", cardSpread / 2.0f + randomTranslation2, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new EndPropertyAnimationDesc(cardNode, "rollAngle", (270.0f + (random2 * (0.5f - 0)) + rotation), dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "rollAngle", (270.0f + (random2 * (0.5f - 0)) + rotation), 270f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new EndPropertyAnimationDesc(cardNode, "yPos", -0.5f / 2.0f * 0 + 0.5f * 0 + randomTranslation, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "yPos", -0.5f / 2.0f * 0 + 0.5f * 0, 0.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new EndPropertyAnimationDesc(cardNode, "pitchAngle", (cardNodes.get(cardInHandIndex).getPitchAngle()) + 90.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new StartEndPropertyAnimationDesc(cardNode, "xPos", cardSpread / 2.0f, 1.5f * cardSpread / 2.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f)
                    );

                    for (Animation animation : scene.submitAnimations(animations)) {
                        set.add(animation);
                    }

                    AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
                        @Override
                        public void run() {
                            scene.runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    cardNode.setVisible(false);
                                }
                            });
                        }
                    }, (1.0f + defaultStartTime + moveToSpotTransitionLength));
                } else if (relativePosition == RelativePlayerPosition.Bottom) {
                    // The local player's cards settle face-up at pitch 180 and y = -1.5 * scale /
                    // 2. They are not hidden, and both the node and its first scene object join
                    // "PlayerCards".
                    cardNode.addToGroup("CardNodes:Bottom");

                    List<PropertyAnimationDesc> animations = Arrays.asList(
                            new EndPropertyAnimationDesc(cardNode, "yPos", -scale / 2.0f + randomTranslation2, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new EndPropertyAnimationDesc(cardNode, "rollAngle", (180.0f + (random2 * (0.5f - 0)) + rotation), dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),
                            new StartEndPropertyAnimationDesc(cardNode, "rollAngle", (180.0f + (random2 * (0.5f - 0)) + rotation), 180f, moveToSpotTransitionLength, defaultStartTime + 1.0f),

                            new EndPropertyAnimationDesc(cardNode, "xPos", 0.5f / 2.0f * 0 + -0.5f * 0 + randomTranslation, dealTransitionLength, 1.0f + (cardIndex * timeBetweenCards)),

                            new EndPropertyAnimationDesc(cardNode, "pitchAngle", 180.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f),
                            new StartEndPropertyAnimationDesc(cardNode, "yPos", -scale / 2.0f, -1.5f * scale / 2.0f, moveToSpotTransitionLength, defaultStartTime + 1.0f));

                    for (Animation animation : scene.submitAnimations(animations)) {
                        set.add(animation);
                    }

                    cardNode.addToGroup("PlayerCards");
                    cardNode.getSceneObject(0).addToGroup("PlayerCards");
                }

                cardInHandIndex++;
            }
        }
        // The set covers every flight and settle animation, but the delayed hide callbacks are not
        // part of it.
        return set;
    }

    @Override
    public void continueSavedGame(SpadesGame game) {
        // The same orientation swap as in dealCards keeps restored cards in the positions a fresh
        // deal would give them.
        float spread = 7.4f;
        float scale = 5.2857146f;
        if (AndroidUtils.getDisplayMetrics().widthPixels < AndroidUtils.getDisplayMetrics().heightPixels) {
            spread = 5.2857146f;
            scale = 7.4f;
        }

        // cardIndex keeps counting across hands, so the remaining cards are numbered 0..n-1 across
        // all four seats.
        int cardIndex = 0;
        for (PlayerHand hand : game.getCurrentHand().getPlayerHands()) {
            RelativePlayerPosition position = hand.getPlayer().getPositionRelativeToPlayer(localPlayer);

            for (Card card : hand.getCards()) {
                // Each card is created with Bottom as the dealer position and then set straight to
                // the final pose that dealCards reaches after settling.
                SceneNode cardNode = createCardNode(card, cardIndex, RelativePlayerPosition.Bottom);

                if (position == RelativePlayerPosition.Left) {
                    cardNode.addToGroup("CardNodes:Left");
                    cardNode.setRollAngle(270.0f);

                    cardNode.setyPos(-0.5f / 2.0f * 0 + 0.5f * 0);
                    cardNode.setPitchAngle(90.0f);

                    cardNode.setxPos(-1.5f * spread / 2.0f);

                    // Opponent cards are hidden, just as they are after a deal finishes.
                    cardNode.setVisible(false);
                } else if (position == RelativePlayerPosition.Top) {
                    cardNode.addToGroup("CardNodes:Top");

                    cardNode.setRollAngle(180.0f);

                    cardNode.setxPos(-0.5f / 2.0f * 0 + 0.5f * 0);
                    cardNode.setPitchAngle(90.0f);

                    cardNode.setyPos(scale);
                    cardNode.setzPos(3.0f);

                    cardNode.setVisible(false);
                } else if (position == RelativePlayerPosition.Right) {
                    cardNode.addToGroup("CardNodes:Right");

                    cardNode.setRollAngle(270.0f);

                    cardNode.setyPos(-0.5f / 2.0f * 0 + 0.5f * 0);
                    cardNode.setPitchAngle(90.0f);

                    cardNode.setxPos(1.5f * spread / 2.0f);
                    cardNode.setVisible(false);
                } else if (position == RelativePlayerPosition.Bottom) {
                    cardNode.addToGroup("CardNodes:Bottom");

                    cardNode.setRollAngle(180.0f);

                    cardNode.setyPos(-1.5f * scale / 2.0f);
                    cardNode.setPitchAngle(180.0f);

                    cardNode.setxPos(0.5f / 2.0f * 0 + -0.5f * 0);

                    cardNode.addToGroup("PlayerCards");
                    cardNode.getSceneObject(0).addToGroup("PlayerCards");
                }

                cardIndex++;
            }
        }

        List<Player> players = game.getCurrentHand().getPlayers();

        Trick currentTrick = game.getCurrentHand().getCurrentTrick();

        // cardIndex restarts at 0 and is reused both as the trick card's index and for its z
        // stacking.
        cardIndex = 0;
        for (Card card : currentTrick.getCards()) {
            // The k-th card of the trick belongs to the player k seats after the leader, wrapping
            // around the table. For example, with the leader at index 2, card 2 maps to (2 + 2) %
            // 4 = 0.
            Player p = players.get((players.indexOf(currentTrick.getLeadPlayer()) + cardIndex) % players.size());

            SceneNode cardNode = createCardNode(card, cardIndex, RelativePlayerPosition.Bottom);
            // Each later trick card sits 0.001 higher, so cards stack in the order they were
            // played.
            cardNode.setzPos(0.001f + (cardIndex * 0.001f));
            cardNode.resetRotation();
            cardNode.setxPos(trickCardXPos(p.getPositionRelativeToPlayer(localPlayer)));
            cardNode.setyPos(trickCardYPos(p.getPositionRelativeToPlayer(localPlayer)));
            cardNode.setRollAngle(trickCardRollAngle(p.getPositionRelativeToPlayer(localPlayer)));

            cardNode.getSceneObject(0).addToGroup("TrickPlayedCards");
            // Trick cards are excluded from intersection tests, so touches fall through to other
            // objects.
            cardNode.getSceneObject(0).setIntersectable(false);

            cardIndex++;
        }
    }
}
