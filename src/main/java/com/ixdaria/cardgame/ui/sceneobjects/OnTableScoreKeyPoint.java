/*
 * Maps each named point of the on-table score panel to fixed x, y, z coordinates.
 */
package com.ixdaria.cardgame.ui.sceneobjects;

import com.ixdaria.mobilestorm.util.Float3;

public enum OnTableScoreKeyPoint {

    /**
     * The two score-area top-right points share y and differ only in x.
     */
    ScoreAreaTopRightSmall,
    ScoreAreaTopRightLarge,
    ScoreAreaBottomLeft,
    AvatarTopLeft,
    AvatarBottomLeft;

    /**
     * Returns a new Float3 on each call; z is 0 for every point, and an unlisted value falls back
     * to the origin.
     */
    public static Float3 getXyz(OnTableScoreKeyPoint keyPoint) {

        switch (keyPoint) {
            case ScoreAreaTopRightSmall:
                return new Float3(0.253906250f, 0.354077250f, 0.000000000f);

            case ScoreAreaTopRightLarge:
                return new Float3(0.292968750f, 0.354077250f, 0.000000000f);

            case ScoreAreaBottomLeft:
                return new Float3(0.000000000f,-0.075107306f,0.000000000f);

            case AvatarTopLeft:
                return new Float3(-0.359400000f,0.500000000f,0.000000000f);

            case AvatarBottomLeft:
                return new Float3(-0.328125000f,-0.216738200f,0.000000000f);

            default:
                return new Float3(0,0,0);
        }
    }
}
