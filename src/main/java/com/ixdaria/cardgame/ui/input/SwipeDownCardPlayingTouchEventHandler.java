package com.ixdaria.cardgame.ui.input;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventType;

/**
 * A fling down the screen puts a raised card back into the local player's hand.
 */
public class SwipeDownCardPlayingTouchEventHandler extends CardPlayingTouchEventHandler {

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        return event.getType() == TouchEventType.Fling && event.getMotionEvent1() != null
                && event.getMotionEvent2().getY() > event.getMotionEvent1().getY()
                && ShiftingCardPlayingTouchEventHandler.lowerRaisedCards(this);
    }
}
