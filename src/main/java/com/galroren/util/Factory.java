package com.galroren.util;

/**
 * Makes a new object each time it is asked.
 */
public interface Factory<T> {
    T create();
}
