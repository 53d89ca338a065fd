package com.galroren.util;

/**
 * A callback taking one value.
 */
public interface Function<T> {
    void run(T param);
}
