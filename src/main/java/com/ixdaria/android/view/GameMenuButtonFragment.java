/*
 * Each setter stores its value and calls updateButton, which copies all three fields onto the
 * GameMenuButton in the fragment's view. onViewCreated calls it once more, so values set before
 * the view existed reach the button.
 */
package com.ixdaria.android.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixdaria.android.R;

/**
 * A fragment holding one GameMenuButton. Title, click listener and arrow may be set before or
 * after its view exists.
 */
public class GameMenuButtonFragment extends Fragment {

    private CharSequence title;
    private View.OnClickListener onClickListener;
    /**
     * The arrow shows unless setHasArrow(false) is called.
     */
    private boolean hasArrow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_menu_button_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateButton();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        updateButton();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        updateButton();
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
        updateButton();
    }

    private void updateButton() {
        // Before the view exists or after it is destroyed, the values stay in the fields only.
        if (getView() == null) {
            return;
        }

        GameMenuButton button = getView().findViewById(R.id.gameMenuButton);
        button.setText(title);
        button.setArrow(hasArrow);

        // A null listener leaves any earlier listener on the button instead of clearing it.
        if (onClickListener != null) {
            button.setOnClickListener(onClickListener);
        }
    }
}
