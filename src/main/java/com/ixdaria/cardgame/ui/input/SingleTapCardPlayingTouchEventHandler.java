package com.ixdaria.cardgame.ui.input;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventType;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * Plays the local player's card that is tapped. Registered under its simple class name, so the
 * options screen can swap the tap handlers.
 */
public class SingleTapCardPlayingTouchEventHandler extends CardPlayingTouchEventHandler {

    public SingleTapCardPlayingTouchEventHandler() {
        DependencyInjector.registerObject(this);
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        return event.getType() == TouchEventType.SingleTap && playCard(playerCardAt(event.getMotionEvent1()));
    }
}
