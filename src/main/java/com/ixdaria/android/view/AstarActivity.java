/*
 * Base activity that, on creation, installs a gradient window background, lets the window draw
 * behind the system bars and routes window insets to an overridable applyInsets hook. Each
 * lifecycle callback and activity result is rebroadcast through the notification center with the
 * activity as sender. Landscape orientation is requested on every start and resume. The
 * notification center must be set before onStart, since every callback from there on dereferences
 * it.
 */
package com.ixdaria.android.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdaria.android.ActionBarUtils;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstarActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger("AstarActivity");

    /**
     * Set only in onCreate, and stays null when usesBackgroundGradient returns false or there is
     * no window; getWindowBackgroundGradientDrawable returns it as is.
     */
    private BackgroundGradientDrawable windowBackgroundGradientDrawable;

    protected NotificationCenter notificationCenter;

    public AstarActivity() {
        // Registers this activity with the injector for the NotificationCenter dependency,
        // targeting the notificationCenter field.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (usesBackgroundGradient()) {
            Window window = getWindow();
            if (window != null) {
                // The gradient is told whether the support action bar is showing at this moment;
                // later changes to the bar are not passed on here.
                windowBackgroundGradientDrawable = new BackgroundGradientDrawable(this, getSupportActionBar() != null && getSupportActionBar().isShowing());
                window.setBackgroundDrawable(windowBackgroundGradientDrawable);
            }
        }

        // Both branches let content extend under the status and navigation bars: API 30 and above
        // use setDecorFitsSystemWindows, older releases the legacy layout flags. The insets
        // listener below then reports how much space the bars take.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().getDecorView().getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        // Insets reaching the content view are forwarded to applyInsets, which does nothing here,
        // so subclasses must override it to keep their views clear of the bars.
        LayoutUtils.applyWindowInsetsListener(findViewById(android.R.id.content), this::applyInsets);
    }

    protected void onStart() {
        super.onStart();

        logger.trace("{}.onStart", this.getClass().getSimpleName());

        // Landscape is requested on both start and resume.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        notificationCenter.postNotification("ActivityDidStartNotification", this, null);
    }

    protected void onStop() {
        super.onStop();

        logger.trace("{}.onStop", this.getClass().getSimpleName());

        notificationCenter.postNotification("ActivityDidStopNotification", this, null);
    }

    protected void onPause() {
        super.onPause();

        logger.trace("{}.onPause", this.getClass().getSimpleName());

        notificationCenter.postNotification("ActivityDidPauseNotification", this, null);
    }

    protected void onResume() {
        super.onResume();

        logger.trace("{}.onResume", this.getClass().getSimpleName());

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        notificationCenter.postNotification("ActivityDidResumeNotification", this, null);
    }

    protected void onDestroy() {
        super.onDestroy();

        logger.trace("{}.onDestroy", this.getClass().getSimpleName());

        // Observers receive the destroy notification first; only then is the activity removed as
        // an observer, so nothing is delivered to it afterwards.
        notificationCenter.postNotification("ActivityIsBeingDestroyedNotification", this, null);
        notificationCenter.removeObserver(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The user info map carries the three arguments unchanged, so intent may be null when the
        // finished activity returned no data.
        notificationCenter.postNotification("ActivityGotResult", this, new HashMap<String, Object>() {{
            put("requestCode", requestCode);
            put("resultCode", resultCode);
            put("intent", intent);
        }});
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    protected void setupActionBar() {
        ActionBarUtils.setupActionBar(getSupportActionBar(), this);
    }

    public BackgroundGradientDrawable getWindowBackgroundGradientDrawable() {
        return windowBackgroundGradientDrawable;
    }

    /**
     * Receives the insets from the listener set up in onCreate; empty by default.
     */
    protected void applyInsets(Rect insets) {}

    /**
     * Subclasses return false to keep the theme's window background and skip creating the gradient
     * drawable.
     */
    protected boolean usesBackgroundGradient() {
        return true;
    }
}
