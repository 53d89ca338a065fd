/*
 * Hosts CardFaceFragment through FragmentWrapperActivity, with the action bar title "Card Style".
 */
package com.ixdaria.cardgame.ui.options;

import com.ixdaria.android.view.AstarFullscreenFragment;

public class CardFaceActivity extends FragmentWrapperActivity {
    @Override
    protected String getActionBarTitle() {
        return "Card Style";
    }

    @Override
    protected AstarFullscreenFragment createFragment() {
        return new CardFaceFragment();
    }
}
