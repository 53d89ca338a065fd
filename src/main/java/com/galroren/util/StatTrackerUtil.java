package com.galroren.util;

/**
 * Helpers for names given to a StatTracker.
 */
public class StatTrackerUtil {

    /**
     * Makes a name safe as one component of a dotted stat name: each character other than a letter,
     * digit, '-' or '_' becomes '_'; null becomes "null".
     */
    public static String normalizeNameComponent(String name) {
        if (name == null) {
            return "null";
        }
        return name.replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
