/*
 * Base fragment that inflates a layout chosen by the subclass and pads its root by the current
 * window insets, so content stays clear of the system bars.
 */
package com.ixdaria.android.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixdaria.android.util.LayoutUtils;

public abstract class AstarFullscreenFragment extends Fragment {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        rootView = view;
        // Clipping to padding is turned off so children can still draw into the padded inset area.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(false);
        }

        LayoutUtils.applyWindowInsetsListener(rootView, this::applyInsets);
        return rootView;
    }

    protected void applyInsets(Rect insets) {
        if (rootView != null) {
            rootView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    public abstract int getLayoutId();
}
