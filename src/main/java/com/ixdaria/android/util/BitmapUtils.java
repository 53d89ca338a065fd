/*
 * Static helpers that build new Bitmaps from existing ones: they stack one image on another, fill
 * a color behind an image, tint a decoded drawable resource pixel by pixel, and compress a Bitmap
 * into bytes. The first two draw onto a fresh Canvas-backed Bitmap, and the tint walks every pixel
 * with getPixel and setPixel. None of them writes to its input Bitmap.
 */
package com.ixdaria.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Overlays one Bitmap on top another, performing no scaling.
     */
    public static Bitmap overlay(Bitmap background, Bitmap foreground) {

        // The output takes the background's size and config, so any part of the foreground outside
        // those bounds is clipped.
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());

        Canvas canvas = new Canvas(bitmap);
        // The identity Matrix draws the background unscaled at the origin, and it must be drawn
        // first so the foreground paints over it.
        canvas.drawBitmap(background, new Matrix(), null);
        canvas.drawBitmap(foreground, 0, 0, null);

        return bitmap;
    }

    /**
     * Draws a solid background color behind a source Bitmap.
     */
    public static Bitmap addColorBackgroundToBitmap(Bitmap source, int color) {

        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        // The fill goes first so that transparent source pixels let this color show through, while
        // opaque ones cover it.
        canvas.drawColor(color);
        canvas.drawBitmap(source, 0, 0, null);

        return bitmap;
    }

    /**
     * Tints a grayscale drawable with the specified color.
     */
    public static Drawable getColorizedDrawable(Context context, int drawableId, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);

        // ARGB_8888 is chosen whatever config the resource decodes to, so the result always has an
        // alpha channel and 8 bits per channel.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int targetR = Color.red(color);
        int targetG = Color.green(color);
        int targetB = Color.blue(color);

        // Each channel is multiplied by the target's channel and divided by 255 with integer
        // division, so white becomes the target color and black stays black. For example, gray 200
        // tinted with 100 gives 200*100/255 = 78, and results stay within 0..255 because both
        // factors do.
        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                int origColor = bitmap.getPixel(x, y);
                int origA = Color.alpha(origColor);
                int origR = Color.red(origColor);
                int origG = Color.green(origColor);
                int origB = Color.blue(origColor);

                // scale each original channel by the target color, keeping the original alpha
                int newColor = Color.argb(origA, origR * targetR / 255, origG * targetG / 255, origB * targetB / 255);

                newBitmap.setPixel(x, y, newColor);
            }
        }

        return new BitmapDrawable(context.getResources(), newBitmap);
    }

    /**
     * Converts bitmap to a byte array. This tries to handle errors.
     */
    public static byte[] getBytes(Bitmap bmp, Bitmap.CompressFormat format, int quality) {

        ByteArrayOutputStream bos = null;

        try {

            bos = new ByteArrayOutputStream();
            // Quality is passed straight to compress, and lossless formats such as PNG ignore it.
            bmp.compress(format, quality, bos);
            bos.flush();
            return bos.toByteArray();

        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException("Error getting Bitmap bytes", e);

        } finally {
            if (bos != null) {

                try {
                    bos.close();
                } catch (IOException e) {
                    throw new RuntimeException("Error closing stream", e);
                }
            }
        }
    }
}
