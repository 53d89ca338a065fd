package com.ixdaria.cardgame.ui;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Once OpenGL is initialized, has every scene controller build its part of the scene graph, in the
 * order they were made (the TableController first, whose nodes the others hang from), in one
 * scene transaction.
 */
public class SceneControllerLifecycleManager {

    public static final String SceneControllersListId = "SceneControllers";

    private NotificationCenter notificationCenter;
    private Scene scene;

    public SceneControllerLifecycleManager() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, Scene.class);

        notificationCenter.addObserver(this, "openGLInitialized", "OpenGLInitialized");
    }

    public void openGLInitialized(Notification notification) {
        @SuppressWarnings("unchecked")
        final List<SceneController> sceneControllers = new ArrayList<>((List<SceneController>) DependencyInjector.getObjectWithGlobalId(SceneControllersListId));

        scene.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (SceneController sceneController : sceneControllers) {
                    sceneController.initializeSceneGraph();
                }
            }
        });
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }
}
