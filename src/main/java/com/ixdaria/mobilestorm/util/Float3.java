/*
 * Holds three float coordinates that are fixed once constructed (private, no setters), read
 * through getters and printed with three decimals, for example (1.000,-0.500,2.250).
 */
package com.ixdaria.mobilestorm.util;

/**
 * Three floats, such as a point in a node's space.
 */
public class Float3 {

    private float x;
    private float y;
    private float z;

    public Float3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        return String.format("(%.3f,%.3f,%.3f)", x, y, z);
    }
}
