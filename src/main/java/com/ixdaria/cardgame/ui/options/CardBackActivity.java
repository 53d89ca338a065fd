/*
 * Hosts CardBackFragment through FragmentWrapperActivity, with the action bar title "Card Backs".
 */
package com.ixdaria.cardgame.ui.options;

import com.ixdaria.android.view.AstarFullscreenFragment;

public class CardBackActivity extends FragmentWrapperActivity {
    @Override
    protected String getActionBarTitle() {
        return "Card Backs";
    }

    @Override
    protected AstarFullscreenFragment createFragment() {
        return new CardBackFragment();
    }
}
