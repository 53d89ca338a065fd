package com.ixdaria.mobilestorm.animation;

/**
 * Animates a property from its value when the animation starts to an end value.
 */
public class EndPropertyAnimationDesc extends PropertyAnimationDesc {

    private final float endValue;

    public EndPropertyAnimationDesc(Object target, String property, float endValue, float duration, float delay) {
        super(target, property, duration, delay);
        this.endValue = endValue;
    }

    @Override
    public float getEndValue() {
        return endValue;
    }
}
