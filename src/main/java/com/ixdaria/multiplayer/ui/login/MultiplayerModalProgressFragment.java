package com.ixdaria.multiplayer.ui.login;

import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.multiplayer.ui.R;

/**
 * Fullscreen fragment showing modal progress.
 */
public class MultiplayerModalProgressFragment extends AstarFullscreenFragment {

    /**
     * Empty rather than null until setMessage is called.
     */
    private String message = "";

    public MultiplayerModalProgressFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.modal_progress_fragment;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
