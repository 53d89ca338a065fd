package com.ixdaria.mobilestorm.rendering;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.FrameObserver;
import com.ixdaria.mobilestorm.util.OpenGLErrorTracker;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewportRenderer implements GLSurfaceView.Renderer
{
  /** SLF4J Logger */
  private static final Logger logger = LoggerFactory.getLogger("ViewportRenderer");

  private Viewport viewport;

  // This is a list of observers to various game frame events.
  private List<FrameObserver> frameObservers;

  private NotificationCenter notificationCenter;

  // A generic mechanism allowing arbitrary tasks to be executed on the OpenGL thread.
  private List<Runnable> glThreadTasks;
  private Thread glThread;

  private boolean openGLInitialized;
  private OpenGLErrorTracker errorTracker;

  // The number of frames that we've rendered
  private long framesRendered;

  // This ensures that the first frame rendered notification only gets sent once
  private boolean firstFrameRenderedNotificationSent;

  public ViewportRenderer()
  {
    DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
    DependencyInjector.requestInjection(this, "FrameObservers", "frameObservers");

    glThreadTasks = Collections.synchronizedList(new ArrayList<Runnable>());
    openGLInitialized = false;

    framesRendered = 0;
    firstFrameRenderedNotificationSent = false;
  }

  /**
   * Before the first onSurfaceCreated, glThread is null, so every task is queued. A task that
   * itself calls this on the GL thread runs immediately instead.
   */
  public void runOnGLThread(Runnable runnable)
  {
    // Avoid the two-step process of adding it to a waiting list and processing in onDrawFrame
    // if we're already on the GL Thread.
    if (Thread.currentThread().equals(glThread))
    {
      runnable.run();
    }
    else
    {
      glThreadTasks.add(runnable);
    }
  }

  public void onDrawFrame(GL10 gl)
  {
    viewport.render();

    // The unlocked isEmpty check only skips locking. A task added just after it runs on the next
    // frame.
    if (!glThreadTasks.isEmpty())
    {
      // The synchronized list locks on itself, so adds from other threads wait until the tasks
      // have run and the list is cleared. No task is lost between the loop and clear().
      synchronized (glThreadTasks)
      {
        for (Runnable runnable : glThreadTasks)
        {
          runnable.run();
        }
        glThreadTasks.clear();
      }
    }

    ++framesRendered;

    // Once more than one frame has been rendered, send the first frame rendered notification once.
    if (framesRendered > 1 && !firstFrameRenderedNotificationSent)
    {
      sendFirstFrameRenderedNotification();
      firstFrameRenderedNotificationSent = true;
    }

    // Update any observers.
    for (FrameObserver observer : frameObservers)
    {
      observer.onFrameRendered(framesRendered);
    }
  }

  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    viewport.setDimensions(width, height);
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    logger.trace("ViewportRenderer.onSurfaceCreated");

    // The context is new on every surface creation, so GL state is set again here. The counters
    // are reset so FirstFrameRendered fires again for the new surface.
    glThread = Thread.currentThread();

    framesRendered = 0;
    firstFrameRenderedNotificationSent = false;

    GLES20.glClearColor(viewport.getClearColorR(), viewport.getClearColorG(), viewport.getClearColorB(), 1.0f);

    // Enable face culling.
    GLES20.glEnable(GLES20.GL_CULL_FACE);

    // Enable depth to ensure only closer objects are drawn.
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);

    // Enable blending to allow other objects to show through same-depth transparent pixels
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    notificationCenter.postNotification("OpenGLSurfaceCreated", null);

    if (!openGLInitialized)
    {
      // Only sent the first time a surface is created.
      notificationCenter.postNotification("OpenGLInitialized", null);
      openGLInitialized = true;
    }
  }

  /**
   * Resetting makes isActive() false until two frames render on a new surface.
   */
  public void onSurfaceDestroyed()
  {
    logger.trace("ViewportRenderer.onSurfaceDestroyed");

    framesRendered = 0;
    firstFrameRenderedNotificationSent = false;
  }

  private void sendFirstFrameRenderedNotification()
  {
    // Posted to the main looper, so listeners run on the UI thread rather than the GL thread.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable()
    {
      public void run()
      {
        notificationCenter.postNotification("FirstFrameRendered", null);
      }
    });
  }

  public Viewport getViewport()
  {
    return viewport;
  }

  public void setViewport(Viewport viewport)
  {
    this.viewport = viewport;
  }

  public void setNotificationCenter(NotificationCenter notificationCenter)
  {
    this.notificationCenter = notificationCenter;
  }

  public void setFrameObservers(List<FrameObserver> frameObservers)
  {
    this.frameObservers = frameObservers;
  }

  public boolean isActive()
  {
    // Active once OpenGL is initialized and the first frame rendered notification has been sent.
    return openGLInitialized && firstFrameRenderedNotificationSent;
  }
}
