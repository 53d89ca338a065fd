package com.ixdaria.cardgame.ui.input;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventType;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * Plays the local player's card that is tapped twice. Registered under its simple class name, so the
 * options screen can swap the tap handlers.
 */
public class DoubleTapCardPlayingTouchEventHandler extends CardPlayingTouchEventHandler {

    public DoubleTapCardPlayingTouchEventHandler() {
        DependencyInjector.registerObject(this);
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        return event.getType() == TouchEventType.DoubleTap && playCard(playerCardAt(event.getMotionEvent1()));
    }
}
