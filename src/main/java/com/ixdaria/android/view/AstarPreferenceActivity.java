package com.ixdaria.android.view;

/**
 * Base of the activities that show preference screens: an AstarActivity (lifecycle notifications,
 * insets) that keeps its theme's background.
 */
public class AstarPreferenceActivity extends AstarActivity {

    @Override
    protected boolean usesBackgroundGradient() {
        return false;
    }
}
