package com.ixdaria.cardgame.ui.input;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventType;

/**
 * Plays the local player's card from which a fling goes up the screen.
 */
public class SwipeUpCardPlayingTouchEventHandler extends CardPlayingTouchEventHandler {

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        return event.getType() == TouchEventType.Fling && event.getMotionEvent1() != null
                && event.getMotionEvent2().getY() < event.getMotionEvent1().getY()
                && playCard(playerCardAt(event.getMotionEvent1()));
    }
}
