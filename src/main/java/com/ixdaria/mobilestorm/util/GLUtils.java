package com.ixdaria.mobilestorm.util;

import android.opengl.GLES20;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;

/**
 * Buffer objects. genBuffer runs on the GL thread; deleteBuffer may be called from any thread
 * (finalizers) and is done on the GL thread.
 */
public class GLUtils {

    public static int genBuffer() {
        int[] handles = new int[1];
        GLES20.glGenBuffers(1, handles, 0);
        return handles[0];
    }

    public static void deleteBuffer(final int handle) {
        ViewportRenderer renderer = DependencyInjector.getObjectWithClass(ViewportRenderer.class);
        if (renderer != null) {
            renderer.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteBuffers(1, new int[]{handle}, 0);
                }
            });
        }
    }
}
