/*
 * Fullscreen fragment that shows a progress message in its layout's text view, and the message can
 * be set before or after the view exists.
 */
package com.ixdaria.multiplayer.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.multiplayer.ui.R;

/**
 * Fullscreen fragment showing modal progress.
 */
public class MultiplayerModalProgressFragment extends AstarFullscreenFragment {

    /**
     * Kept so that a message set before the view is created is shown by onViewCreated. It is empty
     * until set.
     */
    private String message = "";

    public MultiplayerModalProgressFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.modal_progress_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showMessage();
    }

    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        // Before the view exists, or after it is gone, only the field is updated.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.textViewMessage)).setText(message);
        }
    }

}
