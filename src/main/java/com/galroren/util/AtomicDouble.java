/*
 * Stores a double as its raw bits in an AtomicLong, since the JDK has no atomic double. Every read
 * converts the bits back, and updates go through an atomic set, an atomic swap or a
 * compare-and-set loop.
 */
package com.galroren.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A double that is read and changed atomically, kept as its bits in an AtomicLong.
 */
public class AtomicDouble extends Number {

    private final AtomicLong bits;

    public AtomicDouble(double value) {
        bits = new AtomicLong(Double.doubleToLongBits(value));
    }

    public double get() {
        return Double.longBitsToDouble(bits.get());
    }

    public void set(double value) {
        bits.set(Double.doubleToLongBits(value));
    }

    public double getAndSet(double value) {
        return Double.longBitsToDouble(bits.getAndSet(Double.doubleToLongBits(value)));
    }

    public double getAndAdd(double delta) {
        // Retries until no other thread has changed the bits between the read and compareAndSet,
        // then returns the value from before the add; e.g. 1.5 plus 2.0 stores 3.5 and returns
        // 1.5.
        while (true) {
            long current = bits.get();
            double value = Double.longBitsToDouble(current);
            if (bits.compareAndSet(current, Double.doubleToLongBits(value + delta))) {
                return value;
            }
        }
    }

    @Override
    public int intValue() {
        return (int) get();
    }

    @Override
    public long longValue() {
        return (long) get();
    }

    @Override
    public float floatValue() {
        return (float) get();
    }

    @Override
    public double doubleValue() {
        return get();
    }

    @Override
    public String toString() {
        return Double.toString(get());
    }
}
