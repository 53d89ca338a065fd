package com.ixdaria.android.input;

import android.view.MotionEvent;

/**
 * A touch and the motion events it comes from. A fling or scroll has both the first down
 * (motionEvent1) and the current event (motionEvent2); the others have motionEvent1 only.
 */
public class TouchEvent {

    private final TouchEventType type;
    private final MotionEvent motionEvent1;
    private final MotionEvent motionEvent2;

    public TouchEvent(TouchEventType type, MotionEvent motionEvent1, MotionEvent motionEvent2) {
        this.type = type;
        this.motionEvent1 = motionEvent1;
        this.motionEvent2 = motionEvent2;
    }

    public TouchEventType getType() {
        return type;
    }

    public MotionEvent getMotionEvent1() {
        return motionEvent1;
    }

    public MotionEvent getMotionEvent2() {
        return motionEvent2;
    }

    @Override
    public String toString() {
        return "TouchEvent(" + type + ")";
    }
}
