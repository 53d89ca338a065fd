package com.ixdaria.cardgame.ui;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.notification.NotificationCenter;

/**
 * Looks after a part of the game scene. Each controller is registered by its class and joins the
 * "SceneControllers" list, whose controllers the SceneControllerLifecycleManager has build their
 * part of the scene graph once OpenGL is up.
 */
public abstract class SceneController {

    protected Scene scene;
    protected NotificationCenter notificationCenter;
    protected CardGameUIDelegate<?> cardGameUIDelegate;

    public SceneController() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, Scene.class);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "CardGameUIDelegate", "cardGameUIDelegate");

        DependencyInjector.registerObjectInList(this, SceneControllerLifecycleManager.SceneControllersListId);
    }

    /**
     * Adds this controller's nodes to the scene, inside a scene transaction.
     */
    public void initializeSceneGraph() {
    }
}
