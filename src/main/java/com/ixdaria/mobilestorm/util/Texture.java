package com.ixdaria.mobilestorm.util;

import android.graphics.Bitmap;

/**
 * An OpenGL texture by name. Its id is 0 until the TextureLoader has uploaded it on the GL thread;
 * updates replace the image under the same Texture, so quads holding it show the new one. It keeps
 * where its image came from, so a new GL context can load it again.
 */
public class Texture {

    private final String name;
    private int id;
    private int width;
    private int height;

    // The source: a drawable resource, an asset path or a bitmap.
    int resourceId;
    String assetPath;
    Bitmap bitmap;

    public Texture(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        String source = assetPath != null ? assetPath : resourceId != 0 ? "resource " + resourceId : "bitmap";
        return String.format("Texture(%s from %s, id %d, %dx%d)", name, source, id, width, height);
    }
}
