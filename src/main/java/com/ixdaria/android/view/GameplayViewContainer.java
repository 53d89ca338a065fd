/*
 * Implemented by screens that supply the FrameLayout where gameplay views are placed.
 */
package com.ixdaria.android.view;

import android.widget.FrameLayout;

public interface GameplayViewContainer {
    FrameLayout getGameplayContentContainer();
}
