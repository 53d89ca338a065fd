/*
 * Builds a 64-pixel square bitmap once, paints a radial gradient over it, and loads it as the
 * quad's front texture under the name cardTableShadow.
 */
package com.ixdaria.cardgame.ui.sceneobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.TextureLoader;

/**
 * Darkens the table toward its edges: a unit quad with a radial gradient from clear in the middle
 * to translucent black at the rim.
 */
public class CardTableShadow extends TexturedQuad {

    private static final int TextureSize = 64;

    private TextureLoader textureLoader;

    public CardTableShadow() {
        // The texture loader has to be in place here, because the constructor uses it below.
        DependencyInjector.requestInjection(this, TextureLoader.class);

        Bitmap bitmap = Bitmap.createBitmap(TextureSize, TextureSize, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        float center = TextureSize / 2.0f;
        // The radius is 1.42 times the half-width, a little over the half-diagonal (about 1.414),
        // so even the corners fall inside the gradient. With 64 pixels the radius is 32*1.42 =
        // 45.44; the colour stays clear to 55% of it and reaches alpha 140 at the rim.
        paint.setShader(new RadialGradient(center, center, center * 1.42f,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(140, 0, 0, 0)},
                new float[]{0.0f, 0.55f, 1.0f}, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, TextureSize, TextureSize, paint);

        setFrontTexture(textureLoader.loadTextureFromBitmap(bitmap, "cardTableShadow", null));
    }

    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }
}
