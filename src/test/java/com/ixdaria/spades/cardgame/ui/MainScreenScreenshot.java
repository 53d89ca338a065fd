package com.ixdaria.spades.cardgame.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the app as its users do (AstarApplication, then SpadesMainActivity, on a landscape phone
 * screen), draws the GL surface's first frames with the main looper run between them, and writes
 * the main screen to the PNG file named by the "screenshot" property (target/main-screen.png by
 * default). Run by name only (see README): its drawing needs Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainScreenScreenshot {

    @Test
    public void writeTheMainScreen() throws Exception {
        SpadesMainActivity activity = Robolectric.buildActivity(SpadesMainActivity.class).setup().get();
        ViewportRenderer renderer = DependencyInjector.getObjectWithClass(ViewportRenderer.class);
        View window = activity.getWindow().getDecorView();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, window.getWidth(), window.getHeight());
        for (int frame = 0; frame < 20; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            renderer.onDrawFrame(null);
        }

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to " + file);
    }
}
