/*
 * Holds a position and a target point, starting at the origin and looking toward negative Z.
 */
package com.ixdaria.mobilestorm.sceneobjects;

import com.ixdaria.mobilestorm.util.Float3;

/**
 * Where a viewport looks from and to.
 */
public class Camera {

    /**
     * Setters store the given Float3 itself, so changing it afterward moves the camera.
     */
    private Float3 position = new Float3(0.0f, 0.0f, 0.0f);
    private Float3 target = new Float3(0.0f, 0.0f, -1.0f);

    public Float3 getPosition() {
        return position;
    }

    public void setPosition(Float3 position) {
        this.position = position;
    }

    public Float3 getTarget() {
        return target;
    }

    public void setTarget(Float3 target) {
        this.target = target;
    }
}
