/*
 * Pairs two values and compares pairs by value, with hashCode built from the same two items so
 * that equal pairs hash alike.
 */
package com.galroren.util;

import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Tuple<A, B> {

    private final A item1;

    private final B item2;

    public Tuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public A getItem1() {
        return item1;
    }

    public B getItem2() {
        return item2;
    }

    @Override
    public boolean equals(Object o) {
        // Type parameters are not checked, and null items compare equal through Objects.equals, so
        // (null, 1) equals (null, 1).
        if (!(o instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) o;
        return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item1, item2);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}
