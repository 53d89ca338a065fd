package com.ixdaria.cardgame.ui.input;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventHandler;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch handler of the game surface for playing cards: hands each touch to the handlers of
 * "CardPlayingTouchEventHandlers" (which the options screen changes) until one uses it.
 */
public class PrimaryCardPlayingTouchEventHandler implements TouchEventHandler {

    private List<TouchEventHandler> cardPlayingTouchEventHandlers;

    public PrimaryCardPlayingTouchEventHandler() {
        DependencyInjector.requestInjection(this, "CardPlayingTouchEventHandlers", "cardPlayingTouchEventHandlers");
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        for (TouchEventHandler handler : new ArrayList<>(cardPlayingTouchEventHandlers)) {
            if (handler.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void setCardPlayingTouchEventHandlers(List<TouchEventHandler> cardPlayingTouchEventHandlers) {
        this.cardPlayingTouchEventHandlers = cardPlayingTouchEventHandlers;
    }
}
