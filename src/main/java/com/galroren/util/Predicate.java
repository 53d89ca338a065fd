package com.galroren.util;

/**
 * A yes/no test of one value.
 */
public interface Predicate<T> {
    boolean apply(T param);

    default boolean test(T param) {
        return apply(param);
    }
}
