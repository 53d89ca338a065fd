package com.ixdaria.mobilestorm.util;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the asset loaders (weakly, so quads can go) and has them load their OpenGL objects again
 * when a surface is created after the first: each new surface comes with a new GL context.
 */
public class OpenGLAssetManager {

    private final List<WeakReference<OpenGLAssetLoader>> loaders = new ArrayList<>();
    private NotificationCenter notificationCenter;
    private boolean surfaceCreated;

    public OpenGLAssetManager() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        notificationCenter.addObserver(this, "openGLSurfaceCreated", "OpenGLSurfaceCreated");
    }

    public void registerAssetLoader(OpenGLAssetLoader loader) {
        synchronized (loaders) {
            loaders.add(new WeakReference<>(loader));
        }
    }

    public void openGLSurfaceCreated(Notification notification) {
        if (!surfaceCreated) {
            // The first context: assets are made as they are first drawn.
            surfaceCreated = true;
            return;
        }

        List<OpenGLAssetLoader> live = new ArrayList<>();
        synchronized (loaders) {
            for (Iterator<WeakReference<OpenGLAssetLoader>> i = loaders.iterator(); i.hasNext(); ) {
                OpenGLAssetLoader loader = i.next().get();
                if (loader == null) {
                    i.remove();
                } else {
                    live.add(loader);
                }
            }
        }

        for (OpenGLAssetLoader loader : live) {
            loader.reloadOpenGLAssets();
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
