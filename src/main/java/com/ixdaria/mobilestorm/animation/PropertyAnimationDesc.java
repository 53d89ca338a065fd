package com.ixdaria.mobilestorm.animation;

/**
 * Describes the animation of one float property of a target (a scene node or object), found by its
 * "get"/"set" methods. Duration and delay are in seconds; a delay of -1 or 0 means none.
 */
public abstract class PropertyAnimationDesc {

    private final Object target;
    private final String property;
    private final float duration;
    private final float delay;

    protected PropertyAnimationDesc(Object target, String property, float duration, float delay) {
        this.target = target;
        this.property = property;
        this.duration = duration;
        this.delay = delay;
    }

    public Object getTarget() {
        return target;
    }

    public String getProperty() {
        return property;
    }

    public float getDuration() {
        return duration;
    }

    public float getDelay() {
        return Math.max(delay, 0.0f);
    }

    /**
     * The value to start from; the property's value when the animation starts, unless given.
     */
    public float getStartValue(float currentValue) {
        return currentValue;
    }

    public abstract float getEndValue();
}
