package com.ixdaria.mobilestorm.util;

/**
 * Holds OpenGL objects (buffers, textures, programs) that a new GL context loses. Called on the GL
 * thread to make them again.
 */
public interface OpenGLAssetLoader {

    void reloadOpenGLAssets();
}
