/*
 * Shared base for deck scene controllers that create card nodes on the table and compute where
 * played trick cards land. Subclasses supply dealing and the restoring of a saved game. This class
 * loads the shuffle and play sounds at construction and offers placement helpers for each seat.
 * createCardNode builds each card under the "HandBase" node, stacks it by a small depth step and
 * then shifts it toward the seat it belongs to.
 */
package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.util.Texture;

public abstract class DeckController<CardGameType extends CardGame<?,?>> extends CardGameSceneController<CardGameType> {

    /**
     * Fetched lazily on the first createCardNode call, then reused as the back of every later
     * card.
     */
    protected Texture cardBackTexture;
    protected Sound shuffleSound;
    protected Sound playCardSound;

    public DeckController() {
        DependencyInjector.registerObject(this, "DeckController");

        shuffleSound = new Sound(R.raw.shuffle);
        playCardSound = new Sound(R.raw.play_card);
    }

    /**
     * Trick cards sit one unit toward a side player; Top, Bottom and any other position stay
     * centered at 0.
     */
    protected float trickCardXPos(RelativePlayerPosition relativePlayerPosition) {
        switch (relativePlayerPosition) {
            case Right: {
                return 1.0f;
            }

            case Left: {
                return -1.0f;
            }
        }

        return 0.0f;
    }

    /**
     * Mirrors trickCardXPos on the vertical axis: Top gives +1, Bottom gives -1, and the side
     * seats give 0.
     */
    protected float trickCardYPos(RelativePlayerPosition relativePlayerPosition) {
        switch (relativePlayerPosition) {
            case Top: {
                return 1.0f;
            }

            case Bottom: {
                return -1.0f;
            }
        }

        return 0.0f;
    }

    /**
     * Each seat turns the card a further 90 degrees going Left, Bottom, Right, Top; Top returns
     * 360, a full turn, rather than 0, and unmatched positions return 0.
     */
    protected float trickCardRollAngle(RelativePlayerPosition relativePlayerPosition) {
        switch (relativePlayerPosition) {
            case Top: {
                return 360.0f;
            }

            case Right: {
                return 270.0f;
            }

            case Bottom: {
                return 180.0f;
            }

            case Left: {
                return 90.0f;
            }
        }

        return 0.0f;
    }

    public abstract void continueSavedGame(CardGameType game);

    public abstract Finishable dealCards(CardGameType game);

    /**
     * offsetIncrement sets the card's depth in the stack; for example, 5 gives z = 0.51 + 5 *
     * 0.001 = 0.515.
     */
    public SceneNode createCardNode(Card card, int offsetIncrement, RelativePlayerPosition relativePlayerPosition) {

        SceneNode handBaseNode = scene.getSceneNodeByName("HandBase");

        if (cardBackTexture == null) {
            cardBackTexture = cardTextureManager.getCardBackTexture();
        }

        Texture cardTexture = cardTextureManager.getCardFaceTexture(card);
        GraphicsCard graphicsCard = new GraphicsCard(card, cardTexture, cardBackTexture);
        // Every card built here joins the "AllGraphicsCards" group.
        graphicsCard.addToGroup("AllGraphicsCards");

        SceneNode cardNode = handBaseNode.createChild();

        cardNode.pitch(180.0f);
        cardNode.addSceneObject(graphicsCard);

        // in euchre, cards past the 20th are stacked with a larger offset and raised slightly
        if (AndroidUtils.getAppGroupName().equals("euchre")) {
            // For example, index 22 gives y 0.05 and z = 0.51 + (22 - 19) * 0.03 = 0.60, while
            // index 19 stays in the fine step at 0.51 + 0.019 = 0.529.
            if (offsetIncrement > 19) {
                cardNode.translate(0.0f, 0.05f, 0.51f + (offsetIncrement - 19) * 0.03f);
            } else {
                cardNode.translate(0.0f, 0.0f, 0.51f + (offsetIncrement) * 0.001f);
            }
        } else {
            cardNode.translate(0.0f, 0.0f, 0.51f + (offsetIncrement) * 0.001f);
        }

        // The name is built from the card's string form, so two cards with equal strings would
        // produce nodes with the same name.
        cardNode.addName(String.format("cardNode%s", card));

        // Left and Right move the card 6.25 units sideways, Top moves it 7 up and Bottom 6 down;
        // any other position leaves it at HandBase's center.
        if (relativePlayerPosition == RelativePlayerPosition.Left) {
            cardNode.translate(-6.25f, 0, 0);
        } else if (relativePlayerPosition == RelativePlayerPosition.Top) {
            cardNode.translate(0.0f, 7.0f, 0);
        } else if (relativePlayerPosition == RelativePlayerPosition.Right) {
            cardNode.translate(6.25f, 0, 0);
        } else if (relativePlayerPosition == RelativePlayerPosition.Bottom) {
            cardNode.translate(0.0f, -6.0f, 0);
        }

        return cardNode;
    }
}
