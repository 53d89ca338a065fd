/*
 * Base dialog for the game: from either constructor, it gets a panel background and no title bar,
 * and its window is centered and shifted sideways by the inset difference from LayoutUtils.
 */
package com.ixdaria.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixdaria.android.R;
import com.ixdaria.android.util.LayoutUtils;

public class GameDialog extends Dialog {
    public GameDialog(Context context, int theme) {
        super(context, theme);
        setup();
    }

    public GameDialog(Context context) {
        super(context);
        setup();
    }

    /**
     * Called from both constructors before any content exists, which requestWindowFeature
     * requires.
     */
    protected void setup() {
        getWindow().setBackgroundDrawableResource(R.drawable.game_panel_background);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();

        if (window != null) {
            window.setGravity(Gravity.CENTER);

            // shift horizontally to stay centered between the system insets
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // With CENTER gravity, x is an offset from the centered position, so 0 leaves the
            // dialog exactly centered.
            layoutParams.x = LayoutUtils.getSystemInsetsCenterXDiff();

            window.setAttributes(layoutParams);
        }
    }
}
