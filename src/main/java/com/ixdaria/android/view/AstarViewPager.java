/*
 * ViewPager that moves one page left or right on request, animated.
 */
package com.ixdaria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AstarViewPager extends ViewPager {

    public AstarViewPager(Context context) {
        super(context);
    }

    public AstarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls smoothly one page: View.FOCUS_RIGHT to the next page, View.FOCUS_LEFT to the
     * previous one.
     */
    public void smoothScrollWithDirection(int direction) {
        // Any other direction, such as FOCUS_UP, does nothing.
        if (direction == View.FOCUS_RIGHT) {
            // ViewPager clamps the index, so on the last page the pager stays where it is.
            setCurrentItem(getCurrentItem() + 1, true);
        } else if (direction == View.FOCUS_LEFT) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }
}
