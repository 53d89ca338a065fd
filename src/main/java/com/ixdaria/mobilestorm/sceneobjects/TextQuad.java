/*
 * Draws a string as a texture on a quad by laying it out with a standard Android TextView and
 * taking a bitmap of it. Each setter stores its value and calls refreshTexture. That call either
 * clears the texture when the text is empty, or posts a rebuild to the main looper. The rebuild
 * styles and measures the inflated view and snapshots it to a bitmap. The TextureLoader callback
 * then installs the bitmap as the front texture. The rebuild also resizes the quad from the
 * measured pixels, so on-screen text size stays tied to dp. The injected Context and TextureLoader
 * must be set before any rebuild runs.
 */
package com.ixdaria.mobilestorm.sceneobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.view.ViewUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.R;
import com.ixdaria.mobilestorm.scenegraph.MatrixStack;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.mobilestorm.util.TextureLoader;
import com.galroren.json.JsonObject;
import com.galroren.util.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SceneObject that displays text rendered using Android's standard SDK text components.
 */
public class TextQuad extends TexturedQuad {

    private static final Logger logger = LoggerFactory.getLogger(TextQuad.class.getSimpleName());

    private CharSequence text;
    private int textAppearanceResourceId;
    private int backgroundResourceId;
    /**
     * Zero or less leaves the width unforced, so the view wraps its content; heightInDp follows
     * the same rule.
     */
    private float widthInDp;
    private float heightInDp;
    private int shadowColor;

    private Context context;
    private TextureLoader textureLoader;

    /**
     * Inflated on the first rebuild and reused by later ones, along with textView.
     */
    private View view;
    private TextView textView;

    public TextQuad() {
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, TextureLoader.class);

        this.text = "";
        this.backgroundResourceId = 0;
        this.shadowColor = Color.BLACK;
        this.widthInDp = 0;
        this.heightInDp = 0;
    }

    /**
     * The parent render binds frontTexture without a null check, so drawing must wait until the
     * asynchronous load has set it.
     */
    @Override
    public void render(MatrixStack matrixStack) {
        // Only render once we've assigned a Texture
        if (this.frontTexture != null) {
            super.render(matrixStack);
        }
    }

    @Override
    public void reloadOpenGLAssets() {
        super.reloadOpenGLAssets();

        // Rebuilds the text texture after GL assets are recreated; no caller is waiting, so the
        // callback is null.
        refreshTexture(null);
    }

    private void refreshTexture(final Runnable callback) {
        // Empty text clears the texture; otherwise the view is rebuilt
        if (this.text.length() > 0) {
            // Posting keeps every View access on the UI thread, even when the caller is already on
            // it, so the callback always runs later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                              public void run() {
                                  refreshViewOnMainThread(callback);
                              }
                          }
            );
        } else {
            // With no texture, render draws nothing; the callback runs at once because there is
            // nothing to load.
            this.frontTexture = null;

            if (callback != null) {
                callback.run();
            }
        }
    }

    private void refreshViewOnMainThread(final Runnable callback) {
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            throw new RuntimeException("Attempt to interact with TextQuad's View on non-UI Thread");
        }

        if (this.view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            this.view = inflater.inflate(R.layout.text_quad, null);
            this.textView = (TextView) this.view.findViewById(R.id.textView);
        }

        // If necessary, scale the text size up.
        float scaleFactor = 1.0f;

        // A resource id of 0 removes any background.
        this.textView.setBackgroundResource(this.backgroundResourceId);
        this.textView.setText(text);
        // The appearance is reapplied on every rebuild, which resets the text size; this keeps the
        // scaling below from compounding across rebuilds.
        this.textView.setTextAppearance(context, this.textAppearanceResourceId);
        this.textView.setShadowLayer(AndroidUtils.convertDpToPixel(1), 0.0f, AndroidUtils.convertDpToPixel(1), this.shadowColor);
        // Physical screen width in inches divided by 5, never below 1. For example, 1440 px at 480
        // xdpi is 3 inches, giving 0.6 and so 1.0; 2048 px at 264 xdpi is about 7.76 inches,
        // giving about 1.55.
        scaleFactor = Math.max(((float) AndroidUtils.getDisplayMetrics().widthPixels / AndroidUtils.getDisplayMetrics().xdpi) / 5.0f, 1.0f);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactor * this.textView.getTextSize());

        if (this.widthInDp > 0) {
            // Forced sizes get the same factor, so wrapping matches the enlarged font.
            this.textView.setWidth((int) (AndroidUtils.convertDpToPixel(this.widthInDp) * scaleFactor));
        }

        if (this.heightInDp > 0) {
            this.textView.setHeight((int) (AndroidUtils.convertDpToPixel(this.heightInDp) * scaleFactor));
        }

        // UNSPECIFIED mode lets the view take its natural size.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        Bitmap bitmap = ViewUtils.bitmapFromView(view);

        String potentialName = "unknown";
        // The texture name uses the first of this object's names, or "unknown" when there are
        // none.
        if (this.names != null && this.names.size() > 0) {
            potentialName = this.names.iterator().next();
        }

        textureLoader.loadTextureFromBitmap(bitmap, "textQuad-" + potentialName, new Function<Texture>() {
            @Override
            public void run(Texture texture) {
                TextQuad.this.setFrontTexture(texture);

                if (callback != null) {
                    callback.run();
                }
            }
        });

        // We have to convert the width and height of our actual view render to appropriate
        // scale in order for the 3D view to map to arbitrary dp widths before we scaled our font
        float scaleAdjustedWidth = ((float) viewWidth / AndroidUtils.getDisplayMetrics().density / (float) DisplayMetrics.DENSITY_DEFAULT) / scaleFactor;
        float scaleAdjustedHeight = ((float) viewHeight / AndroidUtils.getDisplayMetrics().density / (float) DisplayMetrics.DENSITY_DEFAULT) / scaleFactor;
        this.setWidth(scaleAdjustedWidth);
        this.setHeight(scaleAdjustedHeight);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text, Runnable runnable) {
        // Null is stored as "" and always triggers a refresh, which clears the texture. Equal text
        // skips the rebuild but still runs the runnable synchronously.
        if ((text == null) || !text.equals(this.text)) {
            this.text = (text == null) ? "" : text;

            refreshTexture(runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    public int getTextAppearanceResourceId() {
        return textAppearanceResourceId;
    }

    public void setTextAppearanceResourceId(int textAppearanceResourceId, Runnable runnable) {
        // Unlike setText, this setter and those below rebuild even when the value is unchanged.
        this.textAppearanceResourceId = textAppearanceResourceId;

        refreshTexture(runnable);
    }

    public float getWidthInDp() {
        return widthInDp;
    }

    public void setWidthInDp(float widthInDp, Runnable runnable) {
        this.widthInDp = widthInDp;

        refreshTexture(runnable);
    }

    public float getHeightInDp() {
        return heightInDp;
    }

    public void setHeightInDp(float heightInDp, Runnable runnable) {
        this.heightInDp = heightInDp;

        refreshTexture(runnable);
    }

    public int getBackgroundResourceId() {
        return backgroundResourceId;
    }

    public void setBackgroundResourceId(int backgroundResourceId, Runnable runnable) {
        this.backgroundResourceId = backgroundResourceId;

        refreshTexture(runnable);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        // Only text and appearance are written here; dp sizes and background are not.
        json.put("text", this.text);
        json.put("textAppearanceResourceId", this.textAppearanceResourceId);

        return json;
    }
}
