/*
 * Loads packaged assets through an injected AssetManager, either as raw bytes or as a decoded
 * Bitmap. The constructor registers the helper with DependencyInjector and requests its
 * collaborators, so reads work only after the AssetManager has been set.
 */
package com.ixdaria.android;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AssetHelper {
    private ExceptionHandler exceptionHandler;

    private AssetManager assetManager;

    public AssetHelper() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, AssetManager.class);
    }

    /**
     * Reads the whole asset into memory. The stream is closed in finally, and failures from both
     * open and close surface as RuntimeException.
     */
    public byte[] getAssetBytes(String path) {
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(path);

            if (inputStream == null) {
                throw new RuntimeException("Null InputStream when loading asset.");
            }

            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public Bitmap getAssetBitmap(String path) {
        try (final InputStream inputStream = assetManager.open(path)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            // DENSITY_NONE stops the bitmap from being scaled for screen density when drawn. If
            // decoding returns null, this call throws, and the catch wraps that like any other
            // failure.
            bitmap.setDensity(Bitmap.DENSITY_NONE);

            return bitmap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
