package com.ixdaria.android.util;

import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.Edge;
import com.ixdaria.android.R;

import java.util.function.Consumer;

/**
 * Contains utility methods relating to layout and other UI APIs. Methods here should generally apply
 * across different screens and views.
 *
 * Modifying {@link #SharedInsets} manually and {@link #createInsetRect(int, int)} is kind of hacky/broken
 * and ideally only used when an explicit solution isn't available. For something like a root ViewController,
 * it makes sense to apply the insets directly to its view.
 */
public class LayoutUtils {

    /**
     * Static state shared by every view using these methods; the last writer wins.
     */
    private static Rect SharedInsets = new Rect();
    private static Rect SystemInsetsMax = new Rect();
    public static Rect ImeInsets = new Rect();
    private static boolean CenteredInsets = false;
    private static Rect LastCenteredInsets;
    private static Rect LastNonCenteredInsets;

    /**
     * Installs a WindowInsetsListener on the given view, and subsequently executes a Consumer on the received
     * Rect when the inset values change.
     *
     * N.B. This shouldn't be used more than once on a single view, as only the last call will prevail.
     *
     * Centers the UI left/right if the left-right inset difference is less than the cutoff. Note that
     * even when the UI is centered, top/bottom are applied as reported.
     */
    public static void applyWindowInsetsListener(View view, Consumer<Rect> insetRectConsumer) {

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {

            Insets allIncludedInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            // Replaced on every inset dispatch to any view with a listener.
            ImeInsets = new Rect(imeInsets.left, imeInsets.top, imeInsets.right, imeInsets.bottom);

            // Incorporate notches/cutouts
            Insets maxInsets = Insets.max(allIncludedInsets, cutoutInsets);

            // Include corner corrections
            int newTopLeftRoundedCornerRadius = AndroidUtils.dimenResourceInPixels(R.dimen.old_device_rounded_corner_simulated_radius);
            int newTopRightRoundedCornerRadius = AndroidUtils.dimenResourceInPixels(R.dimen.old_device_rounded_corner_simulated_radius);

            // On API 31+ the system's real corner radii replace the simulated ones. If
            // toWindowInsets returns null, the simulated values stay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                WindowInsets windowInsets = insets.toWindowInsets();
                if (windowInsets != null) {
                    newTopLeftRoundedCornerRadius = LayoutUtils.getTopLeftRoundedCornerRadius(windowInsets);
                    newTopRightRoundedCornerRadius = LayoutUtils.getTopRightRoundedCornerRadius(windowInsets);
                }
            }

            // Each side is at least the corner radius, so content clears rounded top corners even
            // without a system bar on that side.
            int left = Math.max(newTopLeftRoundedCornerRadius, maxInsets.left);
            int right = Math.max(newTopRightRoundedCornerRadius, maxInsets.right);

            // We trust small differences, as they could be the result of either 1) the curvature of rounded corners or 2) the notch/other cutouts.
            boolean newCenteredInsets = ((float)Math.abs(left - right) / (float)AndroidUtils.getAppDisplaySizePx().getWidth()) < AndroidUtils.floatResource(R.fraction.centered_ui_left_right_diff_screen_portion_cutoff);

            // Once centered, stay centered, so padding isn't continually applied and unapplied.
            if (newCenteredInsets) {

                // E.g. left 0 and right 120 on a 2400 px wide display give 120 / 2400 = 0.05,
                // which has to be below the cutoff fraction to get here. The flag is static and
                // never reset in this file, so after one centered dispatch every later dispatch,
                // for every view, is centered.
                CenteredInsets = true;

                // Store the max insets for later use (to figure out center diff)
                SystemInsetsMax = new Rect(maxInsets.left, maxInsets.top, maxInsets.right, maxInsets.bottom);
            }

            // Centered mode uses the larger side on both edges: left 40 and right 100 become 100
            // and 100.
            if (CenteredInsets) {

                int max = Math.max(left, right);

                LastCenteredInsets = new Rect(max, maxInsets.top, max, maxInsets.bottom);
                // The consumer gets the same Rect that is stored for the posted replay. Changing
                // it changes what the replay delivers.
                insetRectConsumer.accept(LastCenteredInsets);

            } else {

                LastNonCenteredInsets = new Rect(left, maxInsets.top, right, maxInsets.bottom);
                insetRectConsumer.accept(LastNonCenteredInsets);
            }

            // Returned unconsumed, so child views still receive the insets.
            return insets;
        });

        // Deliver the last computed insets, in case no new insets get dispatched to this view
        view.post(() -> {

            // Replays the static last result, which may have been computed for a different view.
            if (CenteredInsets == true) {

                if (LastCenteredInsets != null) {
                    insetRectConsumer.accept(LastCenteredInsets);
                }

            } else {

                if (LastNonCenteredInsets != null) {
                    insetRectConsumer.accept(LastNonCenteredInsets);
                }
            }
        });

        // Forces a fresh dispatch so the listener sees the current insets.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * For the top-left rounded corner, uses the real value from the system if possible,
     * otherwise uses the simulated corner.
     */
    public static int getTopLeftRoundedCornerRadius(WindowInsets windowInsets) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return getRoundedCornerRadius(windowInsets, RoundedCorner.POSITION_TOP_LEFT);

        } else {
            // TODO - return position based on orientation and/or RTL?
            return AndroidUtils.dimenResourceInPixels(R.dimen.old_device_rounded_corner_simulated_radius);
        }
    }

    /**
     * For the top-right rounded corner, uses the real value from the system if possible,
     * otherwise uses the simulated corner.
     */
    public static int getTopRightRoundedCornerRadius(WindowInsets windowInsets) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return getRoundedCornerRadius(windowInsets, RoundedCorner.POSITION_TOP_RIGHT);

        } else {
            // TODO - return position based on orientation and/or RTL?
            return AndroidUtils.dimenResourceInPixels(R.dimen.old_device_rounded_corner_simulated_radius);
        }
    }

    /**
     * Gets the rounded corner following some rules. If the current device is < API 31 (Android 12),
     * the simulated radius will be used.
     *
     * If the current device is >= API 31, the value reported {@link RoundedCorner#getRadius()} will be used,
     * falling back to the simulated radius when no corner is reported.
     */
    public static int getRoundedCornerRadius(WindowInsets windowInsets, int cornerPosition) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            RoundedCorner roundedCorner = windowInsets.getRoundedCorner(cornerPosition);

            // Null when the display reports no rounded corner at that position.
            if (roundedCorner != null) {
                return roundedCorner.getRadius();
            }
        }

        // Default
        return AndroidUtils.dimenResourceInPixels(R.dimen.old_device_rounded_corner_simulated_radius);
    }


    public static void applyPaddingIfChanged(View view, Rect insets) {

        // Compares all four sides, and any difference resets all four.
        if (isPaddingChanged(view, insets) == true) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    /**
     * Applies some, but not necessarily all, padding insets (only for the given edges).
     */
    public static void applyPaddingIfChanged(View view, Rect insets, Edge[] edges) {

        // Edges not in the array keep their padding; an empty array changes nothing.
        for (Edge edge : edges) {

            int insetValue = LayoutUtils.getPaddingForEdge(insets, edge);

            if (LayoutUtils.getPaddingForEdge(view, edge) != insetValue) {
                setPaddingForEdge(view, edge, insetValue);
            }
        }
    }

    public static boolean isPaddingChanged(View view, Rect insets) {

        boolean leftChanged = view.getPaddingLeft() != insets.left;
        boolean rightChanged = view.getPaddingRight() != insets.right;
        boolean topChanged = view.getPaddingTop() != insets.top;
        boolean bottomChanged = view.getPaddingBottom() != insets.bottom;

        return leftChanged || rightChanged || topChanged || bottomChanged;
    }

    private static int getPaddingForEdge(View view, Edge edge) {
        if (edge == Edge.Top) {
            return view.getPaddingTop();
        } else if (edge == Edge.Left) {
            return view.getPaddingLeft();
        } else if (edge == Edge.Right) {
            return view.getPaddingRight();
        } else {
            // Any edge other than Top, Left or Right, including null, is treated as Bottom.
            return view.getPaddingBottom();
        }
    }

    private static int getPaddingForEdge(Rect insets, Edge edge) {
        if (edge == Edge.Top) {
            return insets.top;
        } else if (edge == Edge.Left) {
            return insets.left;
        } else if (edge == Edge.Right) {
            return insets.right;
        } else {
            // Any edge other than Top, Left or Right, including null, is treated as Bottom.
            return insets.bottom;
        }
    }

    private static void setPaddingForEdge(View view, Edge edge, int padding) {
        if (edge == Edge.Top) {
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());

        } else if (edge == Edge.Left) {
            view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        } else if (edge == Edge.Right) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());

        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        }
    }


    public static Rect createInsetRect(int width, int height) {
        // Right and bottom are coordinates, not insets: width 1080 with a right inset of 48 gives
        // a right edge of 1032.
        return new Rect(SharedInsets.left, SharedInsets.top, width - SharedInsets.right, height - SharedInsets.bottom);
    }

    /**
     * Returns the app display area reduced by the shared insets.
     */
    @Deprecated
    public static Rect getSafeArea() {
        Size displaySize = AndroidUtils.getAppDisplaySizePx();
        return createInsetRect(displaySize.getWidth(), displaySize.getHeight());
    }

    /**
     * Returns the current values of SharedInsets.
     */
    public static Rect getInsets() {
        // Returns the shared instance itself, so changes to it affect every caller.
        return SharedInsets;
    }

    public static void setInsets(Rect rect) {
        // Kept by reference; later changes to the caller's Rect show up here.
        SharedInsets = rect;
    }

    /**
     * Returns how much the center is off from the bounding "safe area", useful to translate
     * horizontally when attempting to center content (whereas the safe area's center may be
     * incorrect).
     */
    public static int getSystemInsetsCenterXDiff() {
        // E.g. left 0 and right 120 give 60. A larger left gives a negative value, truncated
        // toward zero: left 75 and right 0 give -37.
        return (SystemInsetsMax.right - SystemInsetsMax.left) / 2;
    }
}
