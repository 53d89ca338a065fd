package com.ixdaria.cardgame.ui;

/**
 * Times by the game speed option: 1.0 is normal, below is slower, above faster.
 */
public class GameSpeedUtil {

    /**
     * The value for the speed's range: slow below 1, fast above 1, else normal.
     */
    public static float speedForRange(float gameSpeed, float slow, float normal, float fast) {
        if (gameSpeed < 1.0f) {
            return slow;
        } else if (gameSpeed > 1.0f) {
            return fast;
        }
        return normal;
    }

    /**
     * What durations are multiplied by: 2 at half speed, 0.5 at double speed. A speed that isn't
     * set (0) counts as normal.
     */
    public static float getSpeedModifier(float gameSpeed) {
        return gameSpeed > 0.0f ? 1.0f / gameSpeed : 1.0f;
    }
}
