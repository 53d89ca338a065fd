package com.ixdaria.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.ixdaria.android.R;

/**
 * The window background of the app's activities: a top-to-bottom gradient. Under an action bar it
 * starts from the action bar's colour.
 */
public class BackgroundGradientDrawable extends GradientDrawable {

    public BackgroundGradientDrawable(Context context, boolean hasActionBar) {
        super(Orientation.TOP_BOTTOM, new int[] {
                ContextCompat.getColor(context, hasActionBar ? R.color.primary : R.color.background_gradient_top),
                ContextCompat.getColor(context, R.color.background_gradient_bottom)
        });
    }
}
