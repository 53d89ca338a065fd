/*
 * Base preference screen that pads its settings list by the window insets.
 */
package com.ixdaria.android.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdaria.android.util.LayoutUtils;

public abstract class AstarPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getListView only has a list once super.onViewCreated has run, so the inset listener is
        // attached here; the list itself, not the fragment root, receives the padding.
        RecyclerView listView = getListView();

        LayoutUtils.applyWindowInsetsListener(listView, (insets) -> {
            listView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        });
    }
}
