/*
 * Holds the string ids of the Spades achievements as constants; because it extends AchievementIds,
 * inherited ids such as Socializer can also be reached through this class.
 */
package com.ixdaria.spades.achievements;

import com.ixdaria.achievements.AchievementIds;

public class SpadesAchievementIds extends AchievementIds {
    /**
     * Each value is lowercase with no separators, and the manager passes the same constant both
     * when setting up an achievement and when attaching its observer.
     */
    public static final String BarfBag ="barfbag";
    public static final String Blazing = "blazing";
    public static final String BlindAmbition = "blindambition";
    public static final String HighRoller = "highroller";
    public static final String Lucky7 = "lucky7";
    public static final String Nillionaire = "nillionaire";
    public static final String Nullifier = "nullifier";
    public static final String Sharpshooter = "sharpshooter";
    public static final String Smackdown = "smackdown";
    public static final String SpadeBreaker = "spadebreaker";
}
