package com.ixdaria.android;

/**
 * Mutable static switches read by the Android classes. Both default to false.
 */
public class AndroidDebugConstants {

    public static boolean EuropeUser = false;
    public static boolean CaliforniaUser = false;
}
