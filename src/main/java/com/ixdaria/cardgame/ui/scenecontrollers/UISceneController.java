package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.cardgame.ui.SceneController;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;

/**
 * Gives the scene a node fixed in front of the camera, "UINode", for things that stay on screen
 * whatever the table's tilt.
 */
public class UISceneController extends SceneController {

    private static final float UIPlaneZ = -2.0f;

    @Override
    public void initializeSceneGraph() {
        SceneNode uiNode = scene.getRootSceneNode().createChild();
        uiNode.translate(0, 0, UIPlaneZ);
        uiNode.addName("UINode");
    }
}
