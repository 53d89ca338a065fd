/*
 * Shows a one-time banner with text and an optional image over the activity's content view. It
 * slides in from the left, holds near the bottom, then slides off to the right before removing
 * itself. Callers set the fields through the setters, including fromActivity, before calling
 * showMarqueeAlert. Every ending path, whether normal completion, animation cancel or terminate,
 * goes through onFinished. onFinished removes the fragment and calls the completion callback once.
 */
package com.ixdaria.android.ui.marqueealert;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ixdaria.android.R;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.android.view.AstarFullscreenFragment;

public class MarqueeAlertFragment extends AstarFullscreenFragment {
    /**
     * Cleared after being called, so it fires at most once.
     */
    CompletionHandler callback;
    CharSequence message;
    Bitmap image;
    /**
     * Plain field, not saved in the fragment's arguments, so an instance recreated by the
     * framework has it null.
     */
    AstarActivity fromActivity;
    Sound sound;
    /**
     * Guards onFinished against running twice, for example terminate followed by an animation
     * cancel.
     */
    boolean finished = false;

    public void showMarqueeAlert() {
        // Requires fromActivity to be set; it is dereferenced without a check.
        FragmentTransaction transaction = fromActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, this, "MarqueeAlert");
        // Allows the commit even after the activity has saved its state, at the cost of that
        // change not being restored.
        transaction.commitAllowingStateLoss();

        // The sound starts at commit time, before the view is laid out or animated.
        if (sound != null) {
            sound.play();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.marquee_alert_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated instance has lost its message and activity, so it removes itself and returns
        // no view instead of showing an empty banner.
        if ((fromActivity == null) && (getActivity() != null)) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            return null;
        }

        final ViewGroup rootView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        final View marqueeView = rootView.findViewById(R.id.marqueeView);

        TextView textView = rootView.findViewById(R.id.textViewMessage);
        textView.setText(message);

        ImageView imageView = rootView.findViewById(R.id.imageViewMessage);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Hide initially so we can get sizing before positioning
        marqueeView.setVisibility(View.INVISIBLE);
        // Posting waits until after layout, so getWidth and getHeight return real sizes instead of
        // 0.
        marqueeView.post(new Runnable() {
            @Override
            public void run() {
                final int width = rootView.getWidth();
                final int height = rootView.getHeight();

                // Animate within an inset rect so the message stays fully visible.
                final Rect safeRect = LayoutUtils.createInsetRect(width, height);

                final int messageWidth = marqueeView.getWidth();
                // For example, a root height of 2000 places the banner at translationY 1400.
                final int messageY = Math.round(height * 0.7f); // Head towards the bottom

                // Convert to a float beginning and ending X
                final float messageX0 = ((float)safeRect.centerX()) - (((float)messageWidth)/2f) - LayoutUtils.getInsets().left;
                // Translating by the full root width puts the banner's left edge at the right side
                // of the screen, so it ends fully off-screen.
                final float messageX1 = width;

                // Start out-of-screen, but in the correct Y
                marqueeView.setTranslationX(-messageWidth);
                marqueeView.setTranslationY(messageY);
                marqueeView.setVisibility(View.VISIBLE);

                // Animate to x-center, hold, then move to far edge of screen
                marqueeView.animate()
                        .translationX(messageX0)
                        .setDuration(500)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Second phase: waits 2000 ms, then accelerates off to the right
                                // over 500 ms, so a full run lasts about 3 seconds.
                                marqueeView.animate()
                                        .translationX(messageX1)
                                        .setDuration(500)
                                        .setStartDelay(2000)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                onFinished();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                onFinished();
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }
                                        }).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // A cancel in the first phase skips the exit slide but still
                                // finishes, so the manager's queue keeps moving.
                                onFinished();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();
            }
        });

        return rootView;
    }

    /**
     * Public entry used to end the alert early, for example when the hosting activity pauses.
     */
    public void terminate() {
        onFinished();
    }

    protected void onFinished() {
        if (!finished) {
            finished = true;

            // Uses fromActivity rather than getActivity, so it works even if the fragment never
            // attached. A null fromActivity would throw here.
            FragmentTransaction transaction = fromActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();

            if (callback != null) {
                this.callback.onCompleted();
                this.callback = null;
            }
        }
    }

    public CompletionHandler getCallback() {
        return callback;
    }

    public void setCallback(CompletionHandler callback) {
        this.callback = callback;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public AstarActivity getFromActivity() {
        return fromActivity;
    }

    public void setFromActivity(AstarActivity fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }
}
