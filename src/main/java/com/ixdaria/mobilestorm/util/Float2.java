package com.ixdaria.mobilestorm.util;

/**
 * A pair of floats, such as a point on the screen.
 */
public class Float2 {

    private float x;
    private float y;

    public Float2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return String.format("(%.3f,%.3f)", x, y);
    }
}
