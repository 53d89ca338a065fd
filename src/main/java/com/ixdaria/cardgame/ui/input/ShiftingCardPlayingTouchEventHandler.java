package com.ixdaria.cardgame.ui.input;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventType;
import com.ixdaria.cardgame.ui.sceneobjects.GraphicsCard;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;

/**
 * While a finger presses or slides over the local player's hand, the card under it is raised out
 * of the fan (and the card raised before goes back). It stays raised when the finger lifts.
 */
public class ShiftingCardPlayingTouchEventHandler extends CardPlayingTouchEventHandler {

    public static final float RaisedCardOffsetY = 0.25f;

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        if (event.getType() != TouchEventType.Down && event.getType() != TouchEventType.Move) {
            return false;
        }

        final GraphicsCard touchedCard = playerCardAt(event.getMotionEvent1());
        if (touchedCard == null || touchedCard.isRaised()) {
            return false;
        }

        scene.runInTransaction(new Runnable() {
            @Override
            public void run() {
                lowerRaisedCards(ShiftingCardPlayingTouchEventHandler.this);
                setRaised(touchedCard, true);
            }
        });
        return true;
    }

    /**
     * Puts every raised card of the local player's hand back into the fan.
     *
     * @return true if a card was raised
     */
    static boolean lowerRaisedCards(final CardPlayingTouchEventHandler handler) {
        final boolean[] lowered = new boolean[1];
        handler.scene.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (GraphicsCard card : handler.scene.<GraphicsCard>getSceneObjectGroupByName("PlayerCards")) {
                    if (card.isRaised()) {
                        setRaised(card, false);
                        lowered[0] = true;
                    }
                }
            }
        });
        return lowered[0];
    }

    private static void setRaised(GraphicsCard card, boolean raised) {
        SceneNode node = card.getSceneNode();
        node.setyPos(node.getyPos() + (raised ? RaisedCardOffsetY : -RaisedCardOffsetY));
        card.setRaised(raised);
    }
}
