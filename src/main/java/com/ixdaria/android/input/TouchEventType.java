package com.ixdaria.android.input;

/**
 * Down, Move, Up and Cancel come straight from the motion events; the others are gestures.
 */
public enum TouchEventType {
    Down,
    Move,
    Up,
    Cancel,
    SingleTap,
    DoubleTap,
    LongPress,
    Fling,
    Scroll
}
