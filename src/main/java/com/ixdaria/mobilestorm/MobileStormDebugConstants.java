package com.ixdaria.mobilestorm;

import com.ixdaria.mobilestorm.util.Float3;

/**
 * Engine settings kept for debugging.
 */
public class MobileStormDebugConstants {

    /**
     * Where the viewport puts the eye. Viewport.rayFromPoint assumes it is the origin.
     */
    public static Float3 CameraPosition = new Float3(0.0f, 0.0f, 0.0f);
}
