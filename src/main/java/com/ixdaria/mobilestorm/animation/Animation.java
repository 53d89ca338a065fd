package com.ixdaria.mobilestorm.animation;

import com.ixdaria.callbacks.ManualFinishable;

import java.lang.reflect.Method;

/**
 * A running property animation, stepped by its Scene on each frame: plain linear interpolation of
 * a float from the start value to the end value. It is finished when it reaches the end value, or
 * when a later animation of the same property starts and ends it.
 */
public class Animation extends ManualFinishable {

    private final PropertyAnimationDesc description;
    private final float startTime;
    private final Method getter;
    private final Method setter;
    private boolean started;
    private float startValue;

    public Animation(PropertyAnimationDesc description, float submitTime) {
        this.description = description;
        this.startTime = submitTime + description.getDelay();

        String property = description.getProperty();
        // "xPos" gives setxPos, "pitchAngle" setPitchAngle.
        String name = (property.length() > 1 && Character.isUpperCase(property.charAt(1)))
                ? property : property.substring(0, 1).toUpperCase() + property.substring(1);
        try {
            Class<?> targetClass = description.getTarget().getClass();
            this.getter = targetClass.getMethod("get" + name);
            this.setter = targetClass.getMethod("set" + name, float.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No float property " + property + " on " + description.getTarget(), e);
        }
    }

    public float getStartTime() {
        return startTime;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean animatesSamePropertyAs(Animation animation) {
        return description.getTarget() == animation.description.getTarget()
                && description.getProperty().equals(animation.description.getProperty());
    }

    public void start() {
        started = true;
        startValue = description.getStartValue(get());
    }

    /**
     * Sets the property for the given time.
     *
     * @return true once the end value is reached
     */
    public boolean step(float now) {
        float duration = description.getDuration();
        float progress = duration > 0 ? Math.min((now - startTime) / duration, 1.0f) : 1.0f;

        set(progress >= 1.0f ? description.getEndValue() : startValue + (description.getEndValue() - startValue) * progress);

        return progress >= 1.0f;
    }

    private float get() {
        try {
            return ((Number) getter.invoke(description.getTarget())).floatValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(float value) {
        try {
            setter.invoke(description.getTarget(), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return String.format("Animation(%s.%s -> %.3f)", description.getTarget(), description.getProperty(), description.getEndValue());
    }
}
