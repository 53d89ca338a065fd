/*
 * Every load or update first records the image source on the Texture and clears the other two
 * source fields. It then decodes a Bitmap on the caller's thread and queues upload on the
 * renderer's GL thread. The name map is the one piece of state shared across threads, and it is
 * guarded by locking on itself. reloadOpenGLAssets takes a snapshot of the map and repeats the
 * same decode-and-upload path with no callback. upload generates a GL texture id only while the id
 * is 0, so later updates reuse the same GL object.
 */
package com.ixdaria.mobilestorm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;
import com.galroren.util.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads images into textures. Every call returns its Texture at once, from any thread; the image is
 * decoded on the calling thread, uploaded on the GL thread, and then the callback runs there.
 * Images are used at their file size (no density scaling). Textures are kept by name: loading a
 * name again updates that texture in place. After a new GL context all textures are loaded again.
 */
public class TextureLoader implements OpenGLAssetLoader {

    private static final Logger logger = LoggerFactory.getLogger("TextureLoader");

    private final Map<String, Texture> texturesByName = new HashMap<>();

    private Context context;
    private ViewportRenderer viewportRenderer;
    private OpenGLAssetManager openGLAssetManager;

    public TextureLoader() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, ViewportRenderer.class);
        DependencyInjector.requestInjection(this, OpenGLAssetManager.class);

        // This works only if the injection above has already set openGLAssetManager.
        openGLAssetManager.registerAssetLoader(this);
    }

    public Texture loadTextureFromImageResource(int resourceId, String name, Function<Texture> callback) {
        Texture texture = textureNamed(name);
        texture.resourceId = resourceId;
        // The other two sources must be cleared because reloadOpenGLAssets checks assetPath first
        // and resourceId second, so a stale assetPath would win over this resource.
        texture.assetPath = null;
        texture.bitmap = null;
        // A null bitmap from a failed decode still goes to upload, which then skips the GL work
        // but still runs the callback.
        upload(texture, decodeResource(resourceId), callback);
        return texture;
    }

    public Texture loadTextureFromImageAsset(String assetPath, String name, Function<Texture> callback) {
        Texture texture = textureNamed(name);
        updateTextureWithImageAsset(texture, assetPath, callback);
        return texture;
    }

    public Texture loadTextureFromBitmap(Bitmap bitmap, String name, Function<Texture> callback) {
        Texture texture = textureNamed(name);
        updateTextureWithBitmap(texture, bitmap, callback);
        return texture;
    }

    public void updateTextureWithImageAsset(Texture texture, String assetPath, Function<Texture> callback) {
        // 0 means "no resource", the same test reloadOpenGLAssets uses to pick the source.
        texture.resourceId = 0;
        texture.assetPath = assetPath;
        texture.bitmap = null;
        upload(texture, decodeAsset(assetPath), callback);
    }

    public void updateTextureWithBitmap(Texture texture, Bitmap bitmap, Function<Texture> callback) {
        texture.resourceId = 0;
        texture.assetPath = null;
        // The bitmap itself is kept because there is nothing to decode again after a context loss.
        texture.bitmap = bitmap;
        upload(texture, bitmap, callback);
    }

    /**
     * The old context took the texture objects with it: every texture gets a new id and its image
     * again. Runs on the GL thread.
     */
    @Override
    public void reloadOpenGLAssets() {
        ArrayList<Texture> textures;
        synchronized (texturesByName) {
            // The copy is made under the lock so the uploads below run without holding it while
            // other threads add textures.
            textures = new ArrayList<>(texturesByName.values());
        }

        for (Texture texture : textures) {
            // The old id belongs to the lost context; zero makes upload generate a fresh one
            // instead of binding a stale handle.
            texture.setId(0);

            Bitmap bitmap = texture.bitmap;
            // Sources are tried in order: asset path, then resource, else the kept bitmap.
            if (texture.assetPath != null) {
                bitmap = decodeAsset(texture.assetPath);
            } else if (texture.resourceId != 0) {
                bitmap = decodeResource(texture.resourceId);
            }
            // No callback here, so the original callers are not told again.
            upload(texture, bitmap, null);
        }
    }

    /**
     * Get-or-create under the lock: a name always yields the same Texture object, which is how
     * loading a name again updates it in place.
     */
    private Texture textureNamed(String name) {
        synchronized (texturesByName) {
            Texture texture = texturesByName.get(name);
            if (texture == null) {
                texture = new Texture(name);
                texturesByName.put(name, texture);
            }
            return texture;
        }
    }

    private Bitmap decodeResource(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps pixel sizes, so a 64x64 image in a drawable-mdpi
        // folder stays 64x64 on an xxhdpi device instead of becoming 192x192.
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    private Bitmap decodeAsset(String assetPath) {
        try (InputStream stream = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // The method returns null instead of throwing, and upload treats null as nothing to
            // upload.
            logger.warn("Texture image asset {} could not be read", assetPath, e);
            return null;
        }
    }

    private void upload(final Texture texture, final Bitmap bitmap, final Function<Texture> callback) {
        viewportRenderer.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    // Only the first successful upload on a context creates a GL texture; later
                    // updates overwrite the image under the same id.
                    if (texture.getId() == 0) {
                        int[] ids = new int[1];
                        GLES20.glGenTextures(1, ids, 0);
                        texture.setId(ids[0]);
                    }

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
                    // Only level 0 is uploaded, so the minification filter must be one without
                    // mipmaps; the GL default needs mipmaps and would leave the texture
                    // incomplete.
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    // Unbinding keeps later texture calls from acting on this texture.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    // The size is in bitmap pixels, set only when an image was actually uploaded.
                    texture.setSize(bitmap.getWidth(), bitmap.getHeight());
                }

                // The callback runs even when the bitmap was null, so the caller can see the id
                // and size unchanged.
                if (callback != null) {
                    callback.run(texture);
                }
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setViewportRenderer(ViewportRenderer viewportRenderer) {
        this.viewportRenderer = viewportRenderer;
    }

    public void setOpenGLAssetManager(OpenGLAssetManager openGLAssetManager) {
        this.openGLAssetManager = openGLAssetManager;
    }
}
