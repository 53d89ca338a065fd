package com.ixdaria.mobilestorm.animation;

/**
 * Animates a property from a given start value to an end value.
 */
public class StartEndPropertyAnimationDesc extends EndPropertyAnimationDesc {

    private final float startValue;

    public StartEndPropertyAnimationDesc(Object target, String property, float startValue, float endValue, float duration, float delay) {
        super(target, property, endValue, duration, delay);
        this.startValue = startValue;
    }

    @Override
    public float getStartValue(float currentValue) {
        return startValue;
    }
}
