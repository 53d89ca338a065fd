/*
 * Draws a suit's symbol as text, centered in a square transparent bitmap, and wraps the bitmap as
 * a Drawable for text and score views.
 */
package com.ixdaria.cardgame.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Rank;
import com.ixdaria.cardgame.Suit;

/**
 * Suit symbols for text and score views.
 */
public class SuitSpan {

    /**
     * The suit's symbol drawn in color, size pixels square.
     */
    public static Drawable createSuitDrawable(Context context, Suit suit, int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // A text size equal to the square's side makes the font's em height fill it.
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // A Two is built only to get the suit's symbol. The baseline centers the ascent-to-descent
        // band: with size 40, ascent -37 and descent 10 it is (40 + 37 - 10) / 2 = 33.5, so the
        // glyph box runs from -3.5 to 43.5 around 20.
        new Canvas(bitmap).drawText(new Card(suit, Rank.Two).getSuitSymbol(), size / 2.0f,
                (size - metrics.ascent - metrics.descent) / 2.0f, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
