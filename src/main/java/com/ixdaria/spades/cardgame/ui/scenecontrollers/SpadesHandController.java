/*
 * Drives the local player's cards in a Spades scene. It fans them out, turned face away when blind
 * nil is allowed, and sorts them by suit and then by strength. It lays them into a centred fan,
 * flips face-down cards up in a staggered wave, and tilts them away at cleanup. Cards are found
 * through the "PlayerCards" group on nodes and objects, and every animation is gathered into a
 * FinishableSet so callers can wait on it. Cleanup removes cards from that group, so later group
 * lookups no longer see them.
 */
package com.ixdaria.spades.cardgame.ui.scenecontrollers;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.SpadesUtils;
import com.ixdaria.cardgame.ui.GameSpeedUtil;
import com.ixdaria.cardgame.ui.scenecontrollers.HandController;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.animation.StartEndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.spades.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpadesHandController extends HandController<SpadesGame>
{
    /**
     * Indexed by a suit's intValue; the intValue of the suit found there is the sort key the hand
     * comparator uses, so this table alone sets the left-to-right suit order.
     */
    static Suit[] suitMap = {Suit.Spades, Suit.Hearts, Suit.Clubs, Suit.Diamonds};

    //
    // Sound effects.
    //
    private Sound playCardSound = new Sound(R.raw.play_card);

    public SpadesHandController()
    {
        // Turns off the base controller's moveUnplayableCardsDownward behaviour for this game.
        moveUnplayableCardsDownward = false;
    }

    public void flipOverPlayerCardsInHand(final CardGameHand hand)
    {
        // The Finishable returned by the flip is dropped here, so callers of this method cannot
        // wait for the flip to end.
        scene.runInTransaction(new Runnable()
        {
            @Override
            public void run()
            {
                flipOverPlayerCardsInHandInTransaction(hand);
            }
        });
    }

    private Finishable flipOverPlayerCardsInHandInTransaction(CardGameHand hand)
    {
        FinishableSet finishables = new FinishableSet();
        List<SceneNode> playerCardNodes = scene.getSceneNodeGroupByName("PlayerCards");
        // Sorts with the same comparator as organizeBottomPlayersCards, so the flip order follows
        // the fan's on-screen order.
        Collections.sort(playerCardNodes, this.getPlayerCardNodeComparator((SpadesHand)hand));

        // Scales every duration and delay below by game speed, from 1.0 down to 0.4.
        float stagger = GameSpeedUtil.speedForRange(game.getOptions().getGameSpeed(), 1.0f, .6f, .4f);

        int count = 0;

        // Reverse the enumeration order so that they "flip" in the opposite of the direction of the
        // fan.
        Collections.reverse(playerCardNodes);

        // Rotate the cards about the y-axis (and about the center of the card) to show that they
        // are revealed.
        for (final SceneNode cardSceneNode : playerCardNodes)
        {
            // Only cards still turned away are animated, such as those set to yaw 180 in
            // fanOutLocalPlayerCards. The count grows only for these cards, so the stagger has no
            // gaps.
            if (cardSceneNode.getYawAngle() > 0)
            {
                float duration = .5f * stagger;
                float currentZPos = cardSceneNode.getzPos();
                // Each flip starts after 90% of one flip's length plus 0.03 × stagger per earlier
                // flipped card. With stagger 1.0: duration 0.5, and delays 0.45, 0.48, 0.51 and so
                // on.
                float delay = (count * .03f * stagger) + (duration * .9f);

                // Raise the card slightly in z while it rotates.
                List<EndPropertyAnimationDesc> animationDescs = Arrays.asList(
                        new EndPropertyAnimationDesc(cardSceneNode, "yawAngle", 0.0f, duration, delay),
                        new EndPropertyAnimationDesc(cardSceneNode, "zPos", currentZPos + .1f, duration * .2f, delay));

                // One animation handle per description is collected, so the returned set finishes
                // only when every yaw and z animation has ended.
                for (Animation animation : scene.submitAnimations(animationDescs))
                {
                    finishables.add(animation);
                }

                ++count;
            }

        }

        return finishables;
    }

    @Override
    public FinishableSet fanOutLocalPlayerCards(CardGameHand hand)
    {
        FinishableSet finishables = fanOutLocalPlayerCardsInternal(hand, false, false);

        for (SceneNode node : scene.getSceneNodeGroupByName("PlayerCards"))
        {
            // When blind nil is allowed, each card is turned away and pushed back 0.1 in z. The
            // later flip raises it by 0.1 again, returning it to its fanned depth.
            if (game.getOptions().isAllowBlindNil())
            {
                // Rotate the nodes so that they face away from the player.
                node.setYawAngle(180.0f);
                final float displacementFromHand = -0.1f;
                node.setzPos(node.getzPos() + displacementFromHand);
            }
        }
        return finishables;
    }

    @Override
    public Finishable organizeBottomPlayersCards(CardGameHand hand)
    {
        FinishableSet finishables = new FinishableSet();
        finishables.setName("SpadesHandController.organizeBottomPlayersCards");
        List<SceneNode> playerCardNodes = scene.getSceneNodeGroupByName("PlayerCards");
        if (!playerCardNodes.isEmpty())
        {
            int handSize = playerCardNodes.size();
            // Centres the fan around zero. For 13 cards: (12 × 1.5) / 2 = 9.0, falling by 1.5 per
            // card to −9.0.
            float startingAngle = (handSize == 1) ? 0.0f : ((handSize - 1) * 1.5f) / 2.0f;

            // Sort the hand according to the sorting criteria.
            Collections.sort(playerCardNodes, this.getPlayerCardNodeComparator((SpadesHand) hand));
            // Taken after sorting, so the flag marks the last card in display order.
            SceneNode lastNode = playerCardNodes.get(playerCardNodes.size() - 1);

            // Generate any animations to literally organize the bottom player's cards.
            int index = 0;
            for (SceneNode node : playerCardNodes)
            {
                GraphicsCard card = (GraphicsCard) node.getSceneObject(0);
                card.setLastCard(lastNode == node);

                // Restacks depth by sorted position, at index × 0.001, so each later card draws
                // above the one before it.
                StartEndPropertyAnimationDesc bringToTop = new StartEndPropertyAnimationDesc(node, "zPos", node.getzPos(), index * .001f, .5f, 0.0f);
                finishables.add(scene.submitAnimation(bringToTop));

                // The card's parent is rotated while the card itself is placed at x 0 and y equal
                // to the fan radius. The parent's roll therefore swings each card out to its slot
                // on the arc.
                EndPropertyAnimationDesc raiseDesc = new EndPropertyAnimationDesc(node.getParent(), "rollAngle", startingAngle, .5f, 0.0f);
                finishables.add(scene.submitAnimation(raiseDesc));

                finishables.add(scene.submitAnimation(new EndPropertyAnimationDesc(node, "xPos", 0.0f, .2f, 0.0f)));
                finishables.add(scene.submitAnimation(new EndPropertyAnimationDesc(node, "yPos", this.getCardFanRadius(), .2f, 0.0f)));

                // Same 1.5 step as getCardFanAngle, but written here as a literal, so both must
                // change together.
                startingAngle -= 1.5f;

                ++index;
            }

        }
        return finishables;
    }

    public Finishable cleanupBottomPlayerCards()
    {
        FinishableSet finishables = new FinishableSet();
        finishables.setName("SpadesHandController.cleanupBottomPlayerCards");
        // Show and move out all the player's cards.
        for (SceneObject object : scene.getSceneObjectGroupByName("PlayerCards"))
        {
            GraphicsCard graphicsCard = (GraphicsCard) object;

            // Tilts each card 90 back in pitch and drops it 2 in y over 1.0, relative to where it
            // is now.
            finishables.add(scene.submitAnimation(new EndPropertyAnimationDesc(graphicsCard.getSceneNode(), "pitchAngle", graphicsCard.getSceneNode().getPitchAngle() - 90.0f, 1.0f, 0.0f)));
            finishables.add(scene.submitAnimation(new EndPropertyAnimationDesc(graphicsCard.getSceneNode(), "yPos", graphicsCard.getSceneNode().getyPos() - 2.0f, 1.0f, 0.0f)));

            // Group membership is removed at once, while the animations are still running. Both
            // the object and its node leave the group so that neither lookup finds the card again.
            graphicsCard.removeFromGroup("PlayerCards");
            graphicsCard.getSceneNode().removeFromGroup("PlayerCards");
        }
        return finishables;
    }

    /**
     * Gets a comparator that sorts card nodes by suit, then by card strength.
     *
     * @return A comparator for scene nodes holding GraphicsCard instances.
     */
    protected Comparator<SceneNode> getPlayerCardNodeComparator(final SpadesHand hand)
    {
        // Equal cards compare as 0. Different suits order by the suitMap key, lower first. Within
        // a suit, the card that beats the other comes first (−1).
        return new Comparator<SceneNode>()
        {
            @Override
            public int compare(SceneNode node1, SceneNode node2)
            {
                Card card1 = ((GraphicsCard) node1.getSceneObject(0)).getCard();
                Card card2 = ((GraphicsCard) node2.getSceneObject(0)).getCard();

                // If both cards are the same card, they must be identical, and no sorting will
                // change their relative locations.
                if (card1.equals(card2))
                {
                    return 0;
                }

                Suit suit1 = card1.getSuit();
                Suit suit2 = card2.getSuit();

                // Different suits means sort by suit first.
                if (suit1 != suit2)
                {
                    return suitMap[suit1.intValue()].intValue() > suitMap[suit2.intValue()].intValue() ? 1 : -1;
                }
                else
                {
                    return SpadesUtils.cardBeatsCard(card1, card2) ? -1 : 1;
                }
            }
        };
    }

    @Override
    protected void sortLocalPlayerCardNodes(List<SceneNode> cardNodes, CardGameHand hand)
    {
        // The base class's sort hook uses the Spades comparator, so every sort of the hand agrees.
        Collections.sort(cardNodes, getPlayerCardNodeComparator((SpadesHand) hand));
    }

    @Override
    public float getCardFanRadius()
    {
        // Wider screens get a larger arc. A ratio of 1.6 gives 14, while 1.77 or more gives 18.
        return AndroidUtils.aspectRatio() < 1.77f ? 14.0f : 18.0f;
    }

    @Override
    public float getCardFanAngle()
    {
        // Step between neighbouring cards in the fan.
        return 1.5f;
    }
}
