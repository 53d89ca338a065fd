package com.ixdaria.mobilestorm.util;

import android.opengl.GLES20;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the OpenGL errors raised since the last check. Call on the GL thread.
 */
public class OpenGLErrorTracker {

    private static final Logger logger = LoggerFactory.getLogger("OpenGLErrorTracker");

    /**
     * @return true if there was an error
     */
    public boolean checkForErrors(String operation) {
        boolean found = false;
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20.glGetError()) {
            logger.warn("OpenGL error 0x{} after {}", Integer.toHexString(error), operation);
            found = true;
        }
        return found;
    }
}
