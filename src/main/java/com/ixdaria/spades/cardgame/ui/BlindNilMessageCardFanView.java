/*
 * Draws a fan of thirteen card backs for the blind nil message, using the card back image the
 * player chose. setup injects the key-value store, onSizeChanged records the view size, and onDraw
 * reads the stored card back name, loads and scales that asset, then draws each card rotated about
 * the view center. onDraw relies on both the injected store and the recorded size.
 */
package com.ixdaria.spades.cardgame.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.ui.options.CardBackFragment;
import com.ixdaria.dependencies.DependencyInjector;

import java.io.InputStream;

public class BlindNilMessageCardFanView extends View {
    private int width;
    private int height;

    private AppKeyValueStore appKeyValueStore;

    public BlindNilMessageCardFanView(Context context) {
        super(context);
        setup();
    }

    public BlindNilMessageCardFanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BlindNilMessageCardFanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setup() {
        // Injection fills the store through setAppKeyValueStore. onDraw uses it without a null
        // check.
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String cardBackName = appKeyValueStore.getString("ASCardBackNameKey");
        if (cardBackName == null) {
            // Used when no card back has been stored, as in CardTextureManager.
            cardBackName = "1";
        }

        InputStream inputStream = null;
        try
        {
            AssetManager assetManager = getContext().getAssets();
            // Any failure to open the asset, such as no file for the stored name, is rethrown
            // unchecked and ends the draw.
            inputStream = assetManager.open(CardBackFragment.cardBackImageFileName(cardBackName));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        finally
        {
            try { inputStream.close(); } catch (Exception ignored) { }
        }
        // Every card is scaled to 30 by 42 dp. The same sizes are used below to center it.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)AndroidUtils.convertDpToPixel(30), (int)AndroidUtils.convertDpToPixel(42), false);

        // If there are 36 cards in a full fan...
        int numCardsInFan = 36;
        for (int i = 0; i < 13; i++)
        {
            // With 36 cards in a full fan, each step is 180 / 36 = 5 degrees. Since i - 6 runs
            // from -6 to 6, i = 0 gives -30 degrees, i = 6 gives 0 and i = 12 gives +30.
            final float angleInDegrees = ((i - 6)* 180f) / (float)numCardsInFan;
            final double angleInRadians = (angleInDegrees / 180f) * Math.PI;
            // The later translate moves x by radius·sin and y by radius + offset − radius·cos. So
            // the middle card (0°) rises 20 dp, and the end cards (±30°) shift about ±50 dp
            // sideways and rise about 6.6 dp.
            final float radius = AndroidUtils.convertDpToPixel(100);
            final float offset = AndroidUtils.convertDpToPixel(-20);

            Matrix matrix = new Matrix();
            // The card is centered on the view first, so the rotation about the view center turns
            // it in place.
            matrix.postTranslate((float)width / 2f - AndroidUtils.convertDpToPixel(30) / 2, (float)height / 2f - AndroidUtils.convertDpToPixel(42) / 2);
            matrix.postRotate(angleInDegrees, (float)width / 2, (float)height / 2);

            // Apparently you move y down in order to move the card up :)
            matrix.postTranslate((float)(radius * Math.sin(angleInRadians)), radius + (float)(offset - radius * Math.cos(angleInRadians)));
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
}
