package com.galroren.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for collections.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Returns a reversed copy; the given list is left as it is.
     */
    public static <T> List<T> reverseACopyAndReturn(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Returns a new list of the elements the predicate accepts, in their order.
     */
    public static <T> List<T> filterList(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        for (T t : list) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Returns a new set of the elements the predicate accepts.
     */
    public static <T> Set<T> filterSet(Set<T> set, Predicate<T> predicate) {
        Set<T> result = new HashSet<T>();
        for (T t : set) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
