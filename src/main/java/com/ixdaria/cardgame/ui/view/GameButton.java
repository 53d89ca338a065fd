/*
 * A button whose background, text colors, shadow and text appearance all derive from one style and
 * one size. Both default to Blue and Medium and may be overridden by layout attributes. They are
 * turned into drawable names looked up in a fixed table to build a pressed and normal background.
 * setStyle and setSize rerun the whole setup, and setEnabled tints the background gray while the
 * button is disabled.
 */
package com.ixdaria.cardgame.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GameButton extends AppCompatButton {
    private Context context;
    private Resources resources;
    private GameButtonStyle style;
    private GameButtonSize size;

    /**
     * Holds 3 styles × 3 sizes × normal and highlighted, 18 names in all, every name setup can
     * build. The lookup result is unboxed, so a name missing here throws NullPointerException.
     */
    private static final Map<String, Integer> ResourceIdsByName = new HashMap<String, Integer>() {{
        put("black_game_button_highlighted", R.drawable.black_game_button_highlighted);
        put("black_game_button_large_highlighted", R.drawable.black_game_button_large_highlighted);
        put("black_game_button_large", R.drawable.black_game_button_large);
        put("black_game_button_small_highlighted", R.drawable.black_game_button_small_highlighted);
        put("black_game_button_small", R.drawable.black_game_button_small);
        put("black_game_button", R.drawable.black_game_button);
        put("blue_game_button_highlighted", R.drawable.blue_game_button_highlighted);
        put("blue_game_button_large_highlighted", R.drawable.blue_game_button_large_highlighted);
        put("blue_game_button_large", R.drawable.blue_game_button_large);
        put("blue_game_button_small_highlighted", R.drawable.blue_game_button_small_highlighted);
        put("blue_game_button_small", R.drawable.blue_game_button_small);
        put("blue_game_button", R.drawable.blue_game_button);
        put("white_game_button_highlighted", R.drawable.white_game_button_highlighted);
        put("white_game_button_large_highlighted", R.drawable.white_game_button_large_highlighted);
        put("white_game_button_large", R.drawable.white_game_button_large);
        put("white_game_button_small_highlighted", R.drawable.white_game_button_small_highlighted);
        put("white_game_button_small", R.drawable.white_game_button_small);
        put("white_game_button", R.drawable.white_game_button);
    }};

    /**
     * Defaults are set before readAttrs so attributes override only what they name; setup runs
     * last so it sees the final values.
     */
    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        this.style = GameButtonStyle.Blue;
        this.size = GameButtonSize.Medium;

        readAttrs(context, attrs);
        setup();
    }

    public GameButton(Context context) {
        super(context);
        this.context = context;
        this.resources = context.getResources();
        this.style = GameButtonStyle.Blue;
        this.size = GameButtonSize.Medium;

        setup();
    }

    /**
     * Values must match enum constant names exactly: "Large" works, while "large" makes valueOf
     * throw IllegalArgumentException. The TypedArray is recycled once both are read.
     */
    protected void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameButton, 0, 0);
        String styleName = a.getString(R.styleable.GameButton_gameButtonStyle);
        if (styleName != null) {
            this.style = GameButtonStyle.valueOf(styleName);
        }

        String sizeName = a.getString(R.styleable.GameButton_gameButtonSize);
        if (sizeName != null) {
            this.size = GameButtonSize.valueOf(sizeName);
        }

        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            getBackground().setColorFilter(null);
        } else {
            getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void setup() {
        setIncludeFontPadding(false);

        // Drawable names are built from style and size, e.g. "blue_game_button_large_highlighted".
        final String highlighted = "highlighted";
        // Locale.US keeps lowercasing stable under any device locale. Medium adds no suffix:
        // Blue/Medium gives "blue_game_button", and Black/Small gives "black_game_button_small".
        final String buttonSize = size.toString().toLowerCase(Locale.US);
        final String sizePart = (buttonSize.equals("medium")) ? "" : String.format("_%s", buttonSize);

        final String name = String.format("%s_game_button%s", style.toString().toLowerCase(Locale.US), sizePart);
        final String highlightedName = String.format("%s_%s", name, highlighted);

        final int drawableNormalId = ResourceIdsByName.get(name);
        final int drawableHighlightedId = ResourceIdsByName.get(highlightedName);

        final int drawableDisabledTextColor;
        final int drawableHighlightedColor;
        final int drawableNormalColor;
        // Each style sets a disabled text color, a highlight color used for the text shadow, and a
        // normal text color; White uses dark text with a white shadow. The default branch lets the
        // compiler see the finals as assigned, and it is not reached while all three constants are
        // listed.
        switch (style) {
            case Blue: {
                drawableDisabledTextColor = Color.GRAY;
                drawableHighlightedColor = AndroidUtils.colorFromNormalizedArgb(1.0, 0.1, 0.3, 0.5);
                drawableNormalColor = Color.WHITE;
                break;
            }

            case Black: {
                drawableDisabledTextColor = Color.GRAY;
                drawableHighlightedColor = AndroidUtils.colorFromNormalizedArgb(1.0, 0.07, 0.07, 0.07);
                drawableNormalColor = Color.WHITE;
                break;
            }

            case White: {
                drawableDisabledTextColor = Color.DKGRAY;
                drawableHighlightedColor = AndroidUtils.colorFromNormalizedArgb(1.0, 1.0, 1.0, 1.0);
                drawableNormalColor = AndroidUtils.colorFromNormalizedArgb(1.0, 0.3, 0.3, 0.3);
                break;
            }

            default: {
                drawableDisabledTextColor = Color.BLACK;
                drawableHighlightedColor = Color.BLACK;
                drawableNormalColor = Color.WHITE;
                break;
            }
        }

        // The first matching state set wins, so the not-enabled entry must precede the empty set,
        // which matches every state.
        ColorStateList textColorStateList = new ColorStateList(
                new int[][] {
                        new int[]{ -android.R.attr.state_enabled },
                        new int[]{ }
                },
                new int[] {
                        drawableDisabledTextColor,
                        drawableNormalColor
                }
        );
        setTextColor(textColorStateList);

        // The shadow has radius 1 and is offset 1 pixel down, or 2 for Large, in the highlight
        // color.
        switch (size) {
            case Small: {
                setShadowLayer(1, 0, 1, drawableHighlightedColor);
                setTextAppearance(context, R.style.SmallGameButtonTextAStarTheme);
                break;
            }

            case Medium: {
                setShadowLayer(1, 0, 1, drawableHighlightedColor);
                setTextAppearance(context, R.style.MediumGameButtonTextAStarTheme);
                break;
            }

            case Large: {
                setShadowLayer(1, 0, 2, drawableHighlightedColor);
                setTextAppearance(context, R.style.LargeGameButtonTextAStarTheme);
                break;
            }
        }

        // Pressed must be added before the empty catch-all, or the highlighted drawable would
        // never show.
        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, resources.getDrawable(drawableHighlightedId));
        stateListDrawable.addState(new int[] { }, resources.getDrawable(drawableNormalId));

        // Horizontal padding is read before setBackground, which can apply the drawable's padding;
        // left and right are then restored and top and bottom forced to 0, on every rerun of
        // setup.
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();

        setBackground(stateListDrawable);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(paddingLeft, 0, paddingRight, 0);
    }

    public GameButtonStyle getStyle() {
        return style;
    }

    /**
     * Changing style or size rebuilds background, colors and text appearance from scratch.
     */
    public void setStyle(GameButtonStyle style) {
        this.style = style;
        setup();
    }

    public GameButtonSize getSize() {
        return size;
    }

    public void setSize(GameButtonSize size) {
        this.size = size;
        setup();
    }
}
