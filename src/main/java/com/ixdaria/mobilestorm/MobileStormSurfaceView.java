/*
 * Hosts the OpenGL ES 2 surface and routes input to the game. The renderer and the touch-handler
 * list are injected by id. Each touch becomes a raw TouchEvent, and the gesture detector adds
 * gesture events. dispatch copies the event and the current handler list on the UI thread, then
 * runs the handlers on the GL thread through the renderer.
 */
package com.ixdaria.mobilestorm;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixdaria.android.input.TouchEvent;
import com.ixdaria.android.input.TouchEventHandler;
import com.ixdaria.android.input.TouchEventType;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The OpenGL ES 2 surface the game is drawn on, by the registered ViewportRenderer. Touches become
 * TouchEvents (raw and, through a GestureDetector, gestures), handed on the GL thread to the
 * "TouchEventHandlers" list until one uses them.
 */
public class MobileStormSurfaceView extends GLSurfaceView {

    /**
     * The ViewportRenderer is filled in by injection at construction and is used as the
     * GLSurfaceView renderer.
     */
    private ViewportRenderer viewportRenderer;
    private List<TouchEventHandler> touchEventHandlers;
    private final GestureDetector gestureDetector;

    public MobileStormSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both are set through their fields: a later registration must not set a second renderer.
        DependencyInjector.requestInjection(this, ViewportRenderer.class);
        DependencyInjector.requestInjection(this, "TouchEventHandlers", "touchEventHandlers");

        // The client version must be chosen before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        // The renderer must already be registered when the view is built, because the injection
        // above sets it at once only in that case.
        setRenderer(viewportRenderer);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dispatch(TouchEventType.SingleTap, e, null);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                dispatch(TouchEventType.DoubleTap, e, null);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dispatch(TouchEventType.LongPress, e, null);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // For fling and scroll, the first event is the gesture's down event and the second
                // is the current one.
                dispatch(TouchEventType.Fling, e1, e2);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dispatch(TouchEventType.Scroll, e1, e2);
                return true;
            }
        });
    }

    public boolean isRenderingActive() {
        return viewportRenderer.isActive();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        // The renderer is told only after GLSurfaceView's own teardown of the surface.
        viewportRenderer.onSurfaceDestroyed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as a second pointer going down, produce no raw event but still reach
        // the gesture detector.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dispatch(TouchEventType.Down, event, null);
                break;
            case MotionEvent.ACTION_MOVE:
                dispatch(TouchEventType.Move, event, null);
                break;
            case MotionEvent.ACTION_UP:
                dispatch(TouchEventType.Up, event, null);
                break;
            case MotionEvent.ACTION_CANCEL:
                dispatch(TouchEventType.Cancel, event, null);
                break;
        }

        // Fed after the raw dispatch, so a Down is dispatched before any gesture the detector
        // reports from the same MotionEvent.
        gestureDetector.onTouchEvent(event);
        // Returning true claims the touch stream, so the view keeps receiving moves and the up.
        return true;
    }

    private void dispatch(TouchEventType type, MotionEvent motionEvent1, MotionEvent motionEvent2) {
        // Events that arrive before the handler list is registered are dropped.
        if (touchEventHandlers == null) {
            return;
        }

        // The framework reuses its events once this returns, so the handlers get copies.
        final TouchEvent touchEvent = new TouchEvent(type,
                motionEvent1 == null ? null : MotionEvent.obtain(motionEvent1),
                motionEvent2 == null ? null : MotionEvent.obtain(motionEvent2));
        final List<TouchEventHandler> handlers;
        // Locking on the list matches DependencyInjector.registerObjectInList, which adds under
        // the same lock. The snapshot lets handlers be added while the GL thread iterates.
        synchronized (touchEventHandlers) {
            handlers = new ArrayList<>(touchEventHandlers);
        }

        viewportRenderer.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Handlers are tried in registration order, and the first one that returns true
                // stops the rest.
                for (TouchEventHandler handler : handlers) {
                    if (handler.onTouchEvent(touchEvent)) {
                        break;
                    }
                }
            }
        });
    }
}
