/*
 * Turns an RGB triple of 0–1 floats into an opaque Android color int.
 */
package com.ixdaria.android;

import android.graphics.Color;

public class ColorUtils {

	public static int getAndroidColor (float[] rgb) {
		return Color.argb(255, Math.round(rgb[0] * 255), Math.round(rgb[1] * 255), Math.round(rgb[2] * 255));
	}
}
