/*
 * Shows a scoreboard view inside the gameplay activity's scoreboard container. It is built when
 * that activity posts its start notification and torn down when it posts its stop notification.
 * initializeScoreboard inflates the layout, lets the subclass bind its views, fills them from the
 * current game or resets them, adds the view to the container and sizes it. It then listens for
 * container layout changes so it can resize. The view starts fully transparent, and showScoreboard
 * and hideScoreboard fade it in or out over 250 ms.
 */
package com.ixdaria.cardgame.ui.scenecontrollers;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base scoreboard controller, which does the work of initializing the scorecard things.
 * Scoreboard controller has these responsibilities:
 * <ul>
 *     <li>Initializing the scoreboard UI onto the activity.</li>
 *     <li>Calculating the scoreboard's size based on the size of its parent view, and adjusting the
 *     size when the parent view is resized.</li>
 * </ul>
 */
public abstract class ScoreboardController<CardGameType extends CardGame<?,?>> extends CardGameSceneController<CardGameType> implements View.OnLayoutChangeListener {

    protected static final Logger logger = LoggerFactory.getLogger("ScoreboardController");

    /**
     * Null whenever no scoreboard is attached; every public method that touches the view checks
     * this first and does nothing when it is null.
     */
    protected View scoreboardView;
    private ViewGroup scoreboardContainer;

    private final int scoreboardLayoutResourceId;

    private Activity gameplayActivity;

    /**
     * Initializes the ScoreboardController base class.
     *
     * @param scoreboardLayoutResourceId Layout resource ID for the scoreboard XML.
     */
    public ScoreboardController(final int scoreboardLayoutResourceId) {
        this.scoreboardLayoutResourceId = scoreboardLayoutResourceId;
        DependencyInjector.registerObject(this, "ScoreboardController");
        // The activity is requested by injection rather than passed in, and initializeScoreboard
        // dereferences it, so it must be set before a start notification arrives.
        DependencyInjector.requestInjection(this, "GameplayActivity", "gameplayActivity");

        // Because these observers live as long as the controller, each start after a stop builds a
        // fresh scoreboard.
        notificationCenter.addObserver(this::onActivityStarted, "ActivityDidStartNotification");
        notificationCenter.addObserver(this::onActivityStopped, "ActivityDidStopNotification");
    }

    public void onActivityStarted(final Notification notification) {
        // The activity is compared by identity, so notifications from other activities are
        // ignored; the null check stops a repeated start from inflating a second view.
        if (notification.getObject() == gameplayActivity) {
            if (scoreboardView == null) {
                initializeScoreboard();
            }
        }
    }

    public void onActivityStopped(final Notification notification) {
        if (notification.getObject() == gameplayActivity && scoreboardView != null) {
            // The running fade is cancelled before the view is detached, and the listener is
            // removed so layout changes in the old container no longer resize anything.
            scoreboardView.animate().cancel();
            if (scoreboardContainer != null) {
                scoreboardContainer.removeOnLayoutChangeListener(this);
                scoreboardContainer.removeView(scoreboardView);
            }

            scoreboardView = null;
            // The container is cleared too, so the next initializeScoreboard looks it up again in
            // the activity's current view hierarchy.
            scoreboardContainer = null;
        }
    }

    public void hideScoreboard() {
        if (scoreboardView == null) return;

        scoreboardView.animate().alpha(0f).setDuration(250).start();
    }

    public void showScoreboard() {
        if (scoreboardView == null) return;

        scoreboardView.animate().alpha(1f).setDuration(250).start();
    }

    protected abstract void onScoreboardInitialized();

    public void initializeScoreboard() {

        if (scoreboardContainer == null) {
            scoreboardContainer = gameplayActivity.findViewById(R.id.scoreboardContainer);
        }

        final LayoutInflater layoutInflater = (LayoutInflater)gameplayActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scoreboardView = layoutInflater.inflate(scoreboardLayoutResourceId, null);

        // The subclass hook runs before reset or update, so any views it binds exist by the time
        // they are filled.
        onScoreboardInitialized();

        if (this.game == null) {
            resetScoreboard();
        } else {
            updateScoreboard(game);
        }

        // The view must be added before refreshScoreboardLayout, which reads the layout params the
        // container gives it and then calls updateViewLayout on that container.
        scoreboardContainer.addView(scoreboardView);

        refreshScoreboardLayout();

        scoreboardContainer.addOnLayoutChangeListener(this);
        // The scoreboard stays invisible until showScoreboard fades it to alpha 1.
        scoreboardView.setAlpha(0f);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (scoreboardView != null) {
            refreshScoreboardLayout();
        }
    }

    /**
     * The cast assumes the container produces FrameLayout params. If the container is narrower
     * than the normal size, the scoreboard is scaled down keeping its aspect ratio. With a normal
     * size of 300×200 px and a container 240 px wide, scale is 0.8 and the result is 240×160.
     * Before the container is laid out its width is 0, which gives a 0×0 scoreboard until a layout
     * change reports a real width.
     */
    private void refreshScoreboardLayout() {

        // Scoreboard view size is computed based on the width of the container.
        // Normal width is in the resources.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)scoreboardView.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        // Pins the scoreboard to the top and the end side of the container.
        if (layoutParams.gravity != (Gravity.TOP | Gravity.END)) {
            layoutParams.gravity = Gravity.TOP | Gravity.END;
        }

        // Both dimensions are converted to pixels so they compare directly with getWidth, which is
        // in pixels.
        final int normalScoreboardWidth = AndroidUtils.dimenResourceInPixels(R.dimen.scoreboard_width);
        final int normalScoreboardHeight = AndroidUtils.dimenResourceInPixels(R.dimen.scoreboard_height);
        final int containerWidth = scoreboardContainer.getWidth();

        if (containerWidth < normalScoreboardWidth) {

            // Scale them down.
            final float scale = (float)containerWidth / normalScoreboardWidth;

            // Don't do anything if it already has width = containerWidth.
            if (layoutParams.width == containerWidth) {
                // Only the width is checked, because the height is always derived from it.
                // Returning here skips updateViewLayout when nothing would change.
                return;
            }

            layoutParams.width = containerWidth;
            layoutParams.height = (int)(normalScoreboardHeight * scale);

        } else {
            // Has normal width. Use normal layout size.
            // Don't do anything if it already has the normal width.
            if (layoutParams.width == normalScoreboardWidth) {
                return;
            }

            layoutParams.width = normalScoreboardWidth;
            layoutParams.height = normalScoreboardHeight;

        }

        scoreboardContainer.updateViewLayout(scoreboardView, layoutParams);
    }

    public abstract void resetScoreboard();
    public abstract void updateScoreboard(final CardGameType game);

    public void setGameplayActivity(Activity gameplayActivity) {
        this.gameplayActivity = gameplayActivity;
    }
}
