package com.ixdaria.mobilestorm.util;

import android.graphics.Bitmap;

/**
 * A bitmap read back from the viewport, and whether all its pixels were the same colour.
 */
public class ViewportScreenshot {

    private Bitmap bitmap;
    private boolean blank;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isBlank() {
        return blank;
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }
}
