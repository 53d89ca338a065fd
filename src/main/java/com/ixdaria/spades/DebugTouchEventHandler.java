/*
 * Handles touch events for debugging. On a finger-down event it casts a ray from the touch point
 * through the main viewport and asks the scene for the first object hit. It prints that object,
 * and if the object is a textured quad it flips the quad's green channel between 1 and 0. The
 * scene and viewport come in through the setters after the constructor requests injection, so both
 * must be set before the first down event; otherwise the ray or hit lookup throws a
 * NullPointerException. Every path returns false, including hits.
 */
package com.ixdaria.spades;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventHandler;
import com.ixdaria.android.input.TouchEventType;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.Viewport;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.scenegraph.SceneObjectHit;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Ray;

//Debug handler: logs the scene object under a touch and toggles the green channel of textured quads.
public class DebugTouchEventHandler implements TouchEventHandler {
    private Scene scene;
    private Viewport mainViewport;

    public DebugTouchEventHandler() {
        DependencyInjector.requestInjection(this, "MainViewport", "mainViewport");
        DependencyInjector.requestInjection(this, Scene.class);
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        if (event.getType() == TouchEventType.Down) {
            Ray ray = mainViewport.rayFromPoint(event.getMotionEvent1().getX(), event.getMotionEvent1().getY());

            SceneObjectHit hit = scene.getFirstHitSceneObject(ray);
            if (hit != null) {
                System.out.println("Hit: " + hit.getSceneObject());

                if (hit.getSceneObject() instanceof TexturedQuad) {
                    TexturedQuad quad = (TexturedQuad) hit.getSceneObject();
                    // The check is an exact float compare, so any green value other than exactly
                    // 1.0 goes to 1.0. For example, a quad at 0.5 becomes 1.0 on the first tap and
                    // 0.0 on the second.
                    if (quad.getColorG() == 1.0f) {
                        quad.setColorG(0.0f);
                    } else {
                        quad.setColorG(1.0f);
                    }
                }
            }
        }

        return false;
    }

    public void setScene(Scene value) {
        scene = value;
    }
    public void setMainViewport(Viewport value) {
        mainViewport = value;
    }
}
