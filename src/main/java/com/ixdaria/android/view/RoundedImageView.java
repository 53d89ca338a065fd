/*
 * Clips the image to an oval that fills the view's bounds, rebuilt on every draw so it follows
 * size changes.
 */
package com.ixdaria.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a circle (an oval when it isn't square).
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // Equal sides give a circle: a 100x100 view clips to a circle of radius 50.
        clipPath.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        // save and restore bracket the clip so that it doesn't reach drawing done after
        // super.onDraw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
