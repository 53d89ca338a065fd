/*
 * Draws debug lines along the dialog bounds found by the ObjectSpaceHelper. Only when debug
 * overlays are on, it observes the first rendered frame and then draws two vertical and two
 * horizontal lines in the DialogBounds group.
 */
package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.cardgame.ui.DebugOverlay;
import com.ixdaria.cardgame.ui.ObjectSpaceHelper;
import com.ixdaria.cardgame.ui.SceneController;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * With ObjectSpaceHelper.showDebugOverlays on, marks the dialog bounds that the ObjectSpaceHelper
 * found over the first frame.
 */
public class DebugSceneController extends SceneController {

    public DebugSceneController() {
        // The flag is read once, at construction, so turning it on later adds no observer.
        if (ObjectSpaceHelper.showDebugOverlays) {
            notificationCenter.addObserver(notification -> showDialogBounds(), "FirstFrameRendered");
        }
    }

    private void showDialogBounds() {
        ObjectSpaceHelper helper = DependencyInjector.getObjectWithClass(ObjectSpaceHelper.class);

        // Clearing the group first keeps a repeated call from stacking a second set of lines.
        DebugOverlay.deleteGroup("DialogBounds");
        DebugOverlay.verticalLine("DialogBounds", helper.getDialogBoundsLeft());
        DebugOverlay.verticalLine("DialogBounds", helper.getDialogBoundsRight());
        DebugOverlay.horizontalLine("DialogBounds", helper.getDialogBoundsTop());
        DebugOverlay.horizontalLine("DialogBounds", helper.getDialogBoundsBottom());
    }
}
