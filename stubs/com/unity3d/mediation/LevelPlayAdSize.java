// Stand-in for Unity LevelPlay (not available here).
package com.unity3d.mediation;

public class LevelPlayAdSize {
    /**
     * The SDK defines more sizes, such as MEDIUM_RECTANGLE.
     */
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize("BANNER");
    public static final LevelPlayAdSize LEADERBOARD = new LevelPlayAdSize("LEADERBOARD");

    private final String description;

    private LevelPlayAdSize(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
