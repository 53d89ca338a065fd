/*
 * Shows a sliding blind nil banner as a fullscreen fragment over the activity content and reports
 * when it is gone. Callers set fromActivity, and optionally position and callback, then call
 * showBlindNilMessage to add the fragment and play the sound. Once laid out, the message slides in
 * from the edge for its position, waits, then slides back out. onFinished then removes the
 * fragment and runs the callback. onPause and terminate reach the same onFinished, and the
 * finished flag makes it act only once.
 */
package com.ixdaria.spades.cardgame.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.FragmentTransaction;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.android.view.AstarFullscreenFragment;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.spades.R;

public class BlindNilMessageFragment extends AstarFullscreenFragment {
    private CompletionHandler callback;
    private AstarActivity fromActivity;
    private boolean finished = false;
    private RelativePlayerPosition position = RelativePlayerPosition.Top;
    private Sound sound = new Sound(R.raw.blindnil);

    public BlindNilMessageFragment() { }

    public void showBlindNilMessage() {
        // fromActivity must be set before this call. commitAllowingStateLoss lets the add go
        // through even after the activity has saved its state.
        FragmentTransaction transaction = fromActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, this, "BlindNilMessage");
        transaction.commitAllowingStateLoss();

        sound.play();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An attached fragment that was never given fromActivity removes itself and shows nothing.
        if (fromActivity == null && getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            return null;
        }

        ViewGroup view = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        View messageView = view.findViewById(R.id.messageView);
        // Kept hidden until the slide-in starts, so it does not flash at its layout position.
        messageView.setVisibility(View.INVISIBLE);

        // Wait until the view is laid out so its dimensions are known.
        view.post(() -> {

            int width = view.getWidth();
            int height = view.getHeight();
            float offset = AndroidUtils.convertDpToPixel(20);

            // The Top message ends 100 dp below the inset top when a
            // 728x90 ad fits, otherwise 60 dp.
            float topEndOffsetY = AndroidUtils.convertDpToPixel(AdManagementUtil.screenCanAccommodate728x90() ? 100 : 60);
            float w = getResources().getDimension(R.dimen.blind_nil_message_background_width);
            float h = getResources().getDimension(R.dimen.blind_nil_message_background_height);
            Rect insetRect = LayoutUtils.createInsetRect(width, height);

            // A position matched by no case keeps all four values at 0, so the message does not
            // move.
            float startX = 0, endX = startX, startY = 0, endY = 0;

            switch (position) {
                case Top:
                    // Top slides only vertically. Its x is the inset rect's horizontal center
                    // minus half the message width, less the left inset.
                    endX = startX = insetRect.exactCenterX() - w / 2 - LayoutUtils.getInsets().left;
                    break;
                case Left:
                    endX = offset + insetRect.left;
                    // Left starts fully off-screen (-w) and ends 20 dp inside the inset left edge.
                    // Right mirrors this, starting at x = width.
                    startX = -w;
                    break;
                case Right:
                    endX = insetRect.right - w - offset;
                    startX = width;
                    break;
            }

            switch (position) {
                case Top:
                    endY = topEndOffsetY + insetRect.top;
                    // Top starts one message height above the view and ends topEndOffsetY below
                    // the inset top. Left and Right stay vertically centered in the inset rect.
                    startY = -h;
                    break;
                case Left:
                case Right:
                    endY = startY = (float) insetRect.centerY() - h / 2;
                    break;
            }

            // With Animation.ABSOLUTE these are pixel offsets from the laid-out position. For Left
            // with w = 300 px, the message starts 300 px left of it.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, startX,
                    Animation.ABSOLUTE, endX,
                    Animation.ABSOLUTE,  startY,
                    Animation.ABSOLUTE, endY);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            // The fills hold the start offset before the first frame and the end offset
            // afterwards, so the message does not snap back between the two animations.
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);

            // Effectively final copies let the anonymous listener capture the computed
            // coordinates.
            float finalEndX = endX;
            float finalStartX = startX;
            float finalEndY = endY;
            float finalStartY = startY;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    messageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The slide-out reverses the path with an accelerating curve after a 1500 ms
                    // pause. In, pause and out together take about 2500 ms.
                    TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, finalEndX,
                            Animation.ABSOLUTE, finalStartX,
                            Animation.ABSOLUTE, finalEndY,
                            Animation.ABSOLUTE, finalStartY);
                    slideOutAnimation.setInterpolator(new AccelerateInterpolator());
                    slideOutAnimation.setStartOffset(1500);
                    slideOutAnimation.setDuration(500);
                    slideOutAnimation.setFillBefore(true);
                    slideOutAnimation.setFillAfter(true);
                    slideOutAnimation.setFillEnabled(true);
                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onFinished();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });

                    messageView.setAnimation(slideOutAnimation);
                    slideOutAnimation.startNow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            messageView.startAnimation(animation);

        });

        return view;
    }

    public void terminate() {
        // Ends the message early. Because it goes through onFinished, a later animation end or
        // pause does nothing.
        onFinished();
    }

    /**
     * Dismisses the message when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Even mid-animation, pausing removes the fragment and fires the callback.
        onFinished();
    }

    protected void onFinished() {
        // The flag makes removal and the callback happen once, although animation end, onPause and
        // terminate can all arrive. Without fromActivity the fragment has already removed itself.
        if (!finished) {
            finished = true;

            if (fromActivity != null) {
                FragmentTransaction transaction = fromActivity.getSupportFragmentManager().beginTransaction();
                transaction.remove(BlindNilMessageFragment.this);
                transaction.commitAllowingStateLoss();
            }

            if (callback != null) {
                callback.onCompleted();
                // Clearing drops the reference to the handler once it has run.
                callback = null;
            }
        }
    }

    public CompletionHandler getCallback() {
        return callback;
    }

    public void setCallback(CompletionHandler callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.blind_nil_message_fragment;
    }

    public AstarActivity getFromActivity() {
        return fromActivity;
    }

    public void setFromActivity(AstarActivity fromActivity) {
        this.fromActivity = fromActivity;
    }

    /**
     * Read only inside the posted layout callback, so it must be set before the view is laid out.
     * The default is Top.
     */
    public void setPosition(RelativePlayerPosition position) {
        this.position = position;
    }
}
