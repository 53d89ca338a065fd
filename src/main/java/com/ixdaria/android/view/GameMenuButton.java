/*
 * Menu button whose background, text colours and shadow are built in code from one of two drawable
 * sets, with or without an arrow. setup assembles everything from the arrow flag and runs again
 * whenever the flag changes and one second after each click. A click swaps in the active drawable
 * and a tinted shadow before calling the caller's listener, then the delayed setup restores the
 * normal look. Disabling the button multiplies its background by grey.
 */
package com.ixdaria.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.R;

import java.util.HashMap;
import java.util.Map;

public class GameMenuButton extends AppCompatButton {

    /**
     * Maps the names built in setup to drawable ids. Each of the six names setup can produce has
     * an entry, which matters because the lookups are unboxed to int and a missing name would
     * throw.
     */
    private static final Map<String, Integer> ResourceIdsByName = new HashMap<String, Integer>() {{
        put("game_menu_button", R.drawable.game_menu_button);
        put("game_menu_button_highlighted", R.drawable.game_menu_button_highlighted);
        put("game_menu_button_active", R.drawable.game_menu_button_active);
        put("game_menu_button_arrow", R.drawable.game_menu_button_arrow);
        put("game_menu_button_arrow_highlighted", R.drawable.game_menu_button_arrow_highlighted);
        put("game_menu_button_arrow_active", R.drawable.game_menu_button_arrow_active);
    }};

    /**
     * Defaults to true and is overwritten from the hasArrow attribute when the button is inflated
     * from XML.
     */
    private boolean arrow = true;
    private Context context;
    private Resources resources;
    /**
     * Stored by setup for the click handler, which shows this drawable until the delayed setup
     * call replaces it.
     */
    private int activeImageResourceId;

    public GameMenuButton(Context context) {
        super(context);

        this.context = context;
        this.resources = context.getResources();

        setup();
    }

    public GameMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.resources = context.getResources();
        // Attributes are read before setup so the arrow flag from XML selects the drawable set.
        readAttrs(context, attrs);

        setup();
    }

    protected void readAttrs(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GameMenuButton);

        this.arrow = styledAttributes.getBoolean(R.styleable.GameMenuButton_hasArrow, true);
        styledAttributes.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Passing null clears the filter; a disabled button gets its background multiplied by a
        // mid grey, darkening it without changing its shape.
        if (enabled) {
            getBackground().setColorFilter(null);
        } else {
            getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Rebuilds text colours, shadow, text style and background from the arrow flag each time it
     * runs; it is called from both constructors, from setArrow and from the delayed reset after a
     * click.
     */
    private void setup() {
        // Android's default is to place the text such that it leaves padding above and below a font that draws are all upper case letters.
        // This looks terrible when putting the text center vertically, since lowercase letters and symbols like "%" extend higher and lower than that range.
        // Enabling this property makes the text set positioned like you would expect when you say "center vertically".
        setIncludeFontPadding(false);

        // With arrow true the names become game_menu_button_arrow,
        // game_menu_button_arrow_highlighted and game_menu_button_arrow_active; with false the
        // _arrow part is dropped.
        String arrowImageNameFragment = arrow ? "_arrow" : "";

        String normalImageName = String.format("game_menu_button%s", arrowImageNameFragment);
        String highlightedImageName = String.format("%s_highlighted", normalImageName);
        String activeImageName = String.format("%s_active", normalImageName);

        int normalImageResourceId = ResourceIdsByName.get(normalImageName);
        int highlightedImageResourceId = ResourceIdsByName.get(highlightedImageName);
        activeImageResourceId = ResourceIdsByName.get(activeImageName);

        final int disabledTextColor = AndroidUtils.colorFromNormalizedArgb(0.5, 1, 1, 1);
        final int enabledTextColor = 0xFFFFFFFF;
        final int shadowColor = AndroidUtils.colorFromNormalizedArgb(1, 0.07, 0.07, 0.07);

        // ColorStateList uses the first matching entry, so the disabled spec must come first; the
        // empty spec matches every state and serves as the enabled fallback.
        int[][] states = new int[][]{
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{} // enabled
        };

        int[] colors = new int[]{
            disabledTextColor,
            enabledTextColor,
        };

        setTextColor(new ColorStateList(states, colors));

        setShadowLayer(2, 0, 2, shadowColor);
        // Applied after setTextColor and setShadowLayer, so a text colour or shadow defined in
        // this style replaces the values set above.
        setTextAppearance(context, R.style.GameMenuButtonTextAStarTheme);

        // Pressed shows the highlighted image; the empty state set matches any state, so it must
        // be added last.
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(highlightedImageResourceId));
        stateList.addState(new int[] {  }, resources.getDrawable(normalImageResourceId));

        // Setting a background image on a button will reset it's padding
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // Only the left and right padding are saved; the restore below sets top and bottom padding
        // to zero.
        setBackground(stateList);

        // Restore the padding
        setPadding(paddingLeft, 0, paddingRight, 0);
    }

    public boolean getArrow() {
        return arrow;
    }

    public void setArrow(boolean arrow) {
        // setup runs only on an actual change, rebuilding the background and text styling from the
        // new flag.
        if (this.arrow != arrow) {
            this.arrow = arrow;

            setup();
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The caller's listener is wrapped so every click gets the active look first; the listener
        // is called directly, so it must not be null.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GameMenuButton.this.setBackground(GameMenuButton.this.context.getResources().getDrawable(activeImageResourceId));
                GameMenuButton.this.setShadowLayer(2, 0, 2, AndroidUtils.colorFromNormalizedArgb(1, 0.1, 0.3, 0.5));

                listener.onClick(view);

                // One second later, on the main thread, setup rebuilds the normal background and
                // shadow; each click within that second schedules another reset.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setup();
                    }
                }, 1000);
            }
        });
    }
}
