package com.ixdaria.mobilestorm.rendering;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ixdaria.android.InsetsObserver;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.MobileStormDebugConstants;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.sceneobjects.Camera;
import com.ixdaria.mobilestorm.util.Ray;
import com.ixdaria.mobilestorm.util.ViewportScreenshot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders an entire {@link Scene}.
 */
public class Viewport implements InsetsObserver
{
  /** SLF4J Logger */
  private static final Logger logger = LoggerFactory.getLogger("Viewport");

  private int pixelWidth;
  private int pixelHeight;

  private int insetLeft;
  private int insetTop;
  private int insetRight;
  private int insetBottom;

  private float frustumLeft;
  private float frustumRight;
  private float frustumBottom;
  private float frustumTop;
  private float frustumNear;
  private float frustumFar;
  private float xAspectRatio;
  private float yAspectRatio;
  private float clearColorR;
  private float clearColorG;
  private float clearColorB;
  private boolean insetsAvailable;

  private Scene scene;
  private Camera camera;

  /**
   * Registered in the "InsetsObservers" list so inset changes reach onInsetsChanged. The scene is
   * injected, and render() and updateViewport() need it to be set.
   */
  public Viewport()
  {
    DependencyInjector.registerObject(this);
    DependencyInjector.registerObjectInList(this, "InsetsObservers");
    DependencyInjector.requestInjection(this, Scene.class);
    frustumNear = 1.0f;
    frustumFar = 1000.0f;
    clearColorR = 0.0f;
    clearColorG = 0.0f;
    clearColorB = 0.0f;
    insetsAvailable = false;
  }

  /**
   * Render the entire scene.
   */
  public void render()
  {
    // Clear the color and depth buffers.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    scene.render();
  }

  /**
   * Converts a point in screen space into a ray that can be used for collision testing.
   * This implementation uses the assumption that the near plane of the frustum is 1, and the camera
   * is located at the origin.
   *
   * @param x the x point
   * @param y the y point
   * @return the ray representing the point
   */

  public Ray rayFromPoint(float x, float y)
  {
    float viewportX = (x / pixelWidth) * (frustumRight - frustumLeft) + frustumLeft;
    float viewportY = ((pixelHeight - y) / pixelHeight) * (frustumTop - frustumBottom) + frustumBottom;

    // Normalises (viewportX, viewportY, -1), the point on a near plane at distance 1. frustumNear
    // is not used here.
    float length = (float) Math.sqrt(viewportX * viewportX + viewportY * viewportY + 1.0f);

    Ray ray = new Ray();
    ray.setDirectionX(viewportX / length);
    ray.setDirectionY(viewportY / length);
    ray.setDirectionZ(-1.0f / length);

    return ray;
  }

  /**
   * Creates a snapshot bitmap of the viewport.  Must be called on the GL thread.
   */

  public ViewportScreenshot renderToBitmap()
  {
    int screenshotSize = pixelWidth * pixelHeight;
    ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
    bb.order(ByteOrder.nativeOrder());
    GLES20.glReadPixels(0, 0, pixelWidth, pixelHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);

    // Allocate storage for the final bitmap.
    int pixelsBuffer[] = new int[screenshotSize];

    // Set the alpha value to 255 for all pixels.
    bb.asIntBuffer().get(pixelsBuffer);

    // Determine if all the pixels were the same (blank)
    boolean allSame = true;
    // Needs a nonzero size: with a 0 by 0 viewport this index is out of bounds.
    int firstPixel = pixelsBuffer[0];

    for (int i = 0; i < screenshotSize; ++i)
    {
      // The alpha and green channels' positions are preserved while the red and blue channels
      // are swapped.
      pixelsBuffer[i] = ((pixelsBuffer[i] & 0xff00ff00)) | ((pixelsBuffer[i] & 0x000000ff) << 16) |
        ((pixelsBuffer[i] & 0x00ff0000) >> 16);

      // Forcing full alpha means the blank check compares colour only.
      pixelsBuffer[i] |= 0xff000000;

      // Compare against the first pixel in its converted form.
      if (i == 0)
      {
        firstPixel = pixelsBuffer[i];
      }

      // Compare pixel to the first one.  If they are all the same, the image is blank.
      if (pixelsBuffer[i] != firstPixel)
      {
        allSame = false;
      }
    }

    if (allSame)
    {
      logger.debug("Viewport bitmap is blank (all pixels same color)");
    }
    else
    {
      logger.debug("Viewport bitmap is good (contains different color pixels)");
    }

    final Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
    // A start offset at the last row and a negative stride flip the image upright. For example, at
    // 4x3 the offset is 12 - 4 = 8 and the stride is -4.
    bitmap.setPixels(pixelsBuffer, screenshotSize - pixelWidth, -pixelWidth, 0, 0, pixelWidth, pixelHeight);

    ViewportScreenshot screenshot = new ViewportScreenshot();
    screenshot.setBitmap(bitmap);
    screenshot.setBlank(allSame);

    return screenshot;
  }

  public void setDimensions(int width, int height)
  {
    pixelWidth = width;
    pixelHeight = height;

    updateViewport();
  }

  @Override
  public void onInsetsChanged(int left, int top, int right, int bottom)
  {
    insetLeft = left;
    insetTop = top;
    insetRight = right;
    insetBottom = bottom;

    insetsAvailable = true;

    updateViewport();
  }

  /**
   * Runs only once both inset and surface-size callbacks have arrived, in either order. Setting
   * frustumNear or frustumFar takes effect only on the next call.
   */
  protected void updateViewport()
  {
    // Adjust viewport for window width/height and inset changes.

    // The frustum when set up uses the assumption that
    // the near plane is 1, to keep the depth clipping calculations simple.  If you look at
    // "frustumM," the various props are computed as:
    //
    //  r = 1.0f, l = -r, b=-1.0f/aspect, t =1.0f/aspect
    //
    // top = n * ((t + y) / n)
    // bottom = n * ((b + y) / n)
    // left = n * ((l + x) / n)
    // right = n * ((r + x) / n)
    //
    // Since n == 1 and x/y == 0, all we really need is a scale.

    if (!insetsAvailable)
    {
      logger.debug("Waiting for window insets to update viewport.");
      return;
    }

    // Until the surface size is known, pixelWidth and pixelHeight are 0.
    if (pixelHeight == 0 || pixelWidth == 0)
    {
      logger.debug("Waiting for dimensions to update viewport.");
      return;
    }

    // Landscape: the frustum is widened by the inner aspect ratio, and each edge is stretched by
    // its inset. For 2000x1000 with no insets, this gives x from -2 to 2 and y from -1 to 1. With
    // insetLeft 100, the left edge becomes -2 * 2100 / 1900, about -2.21.
    if (pixelWidth > pixelHeight)
    {
      float innerWidth = (pixelWidth - insetLeft - insetRight);
      float innerHeight = (pixelHeight - insetTop - insetBottom);
      xAspectRatio = innerHeight / innerWidth;
      yAspectRatio = 1.0f;
      frustumLeft = 1.0f / xAspectRatio * -1.0f * (pixelWidth + insetLeft) / (pixelWidth - insetLeft);
      frustumRight = 1.0f / xAspectRatio * 1.0f * (pixelWidth + insetRight) / (pixelWidth - insetRight);
      frustumBottom = (pixelHeight + insetBottom) * -1.0f / (pixelHeight - insetBottom);
      frustumTop = (pixelHeight + insetTop) * 1.0f / (pixelHeight - insetTop);
    }
    else
    {
      // Portrait ignores the insets. For 1000x2000, this gives x from -1 to 1 and y from -2 to 2.
      xAspectRatio = 1.0f;
      yAspectRatio = (float)pixelWidth / (float)pixelHeight;
      frustumLeft = -1.0f;
      frustumRight = 1.0f;
      frustumBottom = -1.0f * (float)pixelHeight / (float)pixelWidth;
      frustumTop = 1.0f * (float)pixelHeight / (float)pixelWidth;
    }

    GLES20.glViewport(0, 0, pixelWidth, pixelHeight);
    Matrix.frustumM(scene.getMatrixStack().getProjectionMatrix(), 0, frustumLeft, frustumRight, frustumBottom, frustumTop, frustumNear, frustumFar);

    float cameraX = MobileStormDebugConstants.CameraPosition.getX();
    float cameraY = MobileStormDebugConstants.CameraPosition.getY();
    float cameraZ = MobileStormDebugConstants.CameraPosition.getZ();
    // The eye comes from the debug constant, not from the camera field. It looks toward (0, 0, -1)
    // with +Y up.
    Matrix.setLookAtM(scene.getMatrixStack().getViewMatrix(), 0, cameraX, cameraY, cameraZ, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
  }

  public Scene getScene()
  {
    return scene;
  }

  public void setScene(Scene scene)
  {
    this.scene = scene;
  }

  public Camera getCamera()
  {
    return camera;
  }

  public void setCamera(Camera camera)
  {
    this.camera = camera;
  }

  public float getFrustumNear()
  {
    return frustumNear;
  }

  public void setFrustumNear(float frustumNear)
  {
    this.frustumNear = frustumNear;
  }

  public float getFrustumFar()
  {
    return frustumFar;
  }

  public void setFrustumFar(float frustumFar)
  {
    this.frustumFar = frustumFar;
  }

  public float getClearColorR()
  {
    return clearColorR;
  }

  /**
   * The clear colour is read by the renderer only in onSurfaceCreated, so a later change waits for
   * the next surface.
   */
  public void setClearColorR(float clearColorR)
  {
    this.clearColorR = clearColorR;
  }

  public float getClearColorG()
  {
    return clearColorG;
  }

  public void setClearColorG(float clearColorG)
  {
    this.clearColorG = clearColorG;
  }

  public float getClearColorB()
  {
    return clearColorB;
  }

  public void setClearColorB(float clearColorB)
  {
    this.clearColorB = clearColorB;
  }

  public int getPixelWidth()
  {
    return pixelWidth;
  }

  public int getPixelHeight()
  {
    return pixelHeight;
  }
}
