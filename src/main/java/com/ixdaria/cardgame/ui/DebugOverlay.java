/*
 * Draws small colored debug markers as plain Android views on top of the main activity's content,
 * sized and positioned in dp. Each marker is stored under a group name in a static map. A group
 * can later be shown or hidden together, or removed from the layout.
 */
package com.ixdaria.cardgame.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugOverlay {

    /**
     * Shared by all calls and emptied only by deleteGroup, so a group's views accumulate until
     * then.
     */
    private static final Map<String, List<View>> overlayGroups = new HashMap<>();

    public static void square(String group, float x, float y) {
        square(group, x, y, Color.RED);
    }

    public static void square(String group, float x, float y, int color) {
        debugOverlayView(group, x, y, color, 8, 8);
    }

    public static void verticalLine(String group, float x) {
        verticalLine(group, x, Color.RED);
    }

    public static void verticalLine(String group, float x, int color) {
        // The 5000 dp length is centered on y 0, so the line spans -2500 to 2500 dp and its
        // visible part reaches 2500 dp down the screen. horizontalLine does the same across the
        // screen.
        debugOverlayView(group, x, 0, color, 2, 5000);
    }

    public static void horizontalLine(String group, float y) {
        horizontalLine(group, y, Color.RED);
    }

    public static void horizontalLine(String group, float y, int color) {
        debugOverlayView(group, 0, y, color, 5000, 2);
    }

    public static void toggleGroup(String group) {
        List<View> groupViews = overlayGroups.get(group);
        if (groupViews != null) {
            for (View v : groupViews) {
                // Fully opaque views become invisible, and any other alpha becomes 1.
                v.setAlpha((v.getAlpha() == 1.f ? 0.f : 1.f));
            }
        }
    }

    public static void deleteGroup(String group) {
        List<View> groupViews = overlayGroups.get(group);
        if (groupViews != null) {
            // Each view is detached from its parent before the group is forgotten, so each must
            // still be attached to a ViewGroup.
            for (View v : groupViews) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
        }

        overlayGroups.remove(group);
    }

    // Adds a colored view over the main activity's content, centered on (x, y) in dp
    private static void debugOverlayView(String group, float x, float y, int color, int width, int height) {
        Activity activity = (Activity)DependencyInjector.getObjectWithGlobalId("MainActivity");

        float pixelX = AndroidUtils.convertDpToPixel(x);
        float pixelY = AndroidUtils.convertDpToPixel(y);
        float widthPixels = AndroidUtils.convertDpToPixel(width);
        float heightPixels = AndroidUtils.convertDpToPixel(height);

        FrameLayout root = activity.findViewById(android.R.id.content);

        View v = new View(activity);
        v.setLayoutParams(new FrameLayout.LayoutParams((int)widthPixels, (int)heightPixels));
        // Subtracting half the size centers the view on the given point; widths and heights are
        // truncated to whole pixels.
        v.setX(pixelX - widthPixels / 2);
        v.setY(pixelY - heightPixels / 2);
        v.setBackgroundColor(color);
        // The maximum elevation draws the marker above its sibling views.
        v.setElevation(Float.MAX_VALUE);
        root.addView(v);

        List<View> groupViews = overlayGroups.get(group);
        if (groupViews == null) {
            groupViews = new ArrayList<>();
            overlayGroups.put(group, groupViews);
        }

        groupViews.add(v);
    }
}
