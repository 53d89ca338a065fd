/*
 * Queues banners and shows them one at a time in the content view of the injected current
 * activity, each for BannerDisplayMillis. showNextBannerIfIdle is called in three places: after a
 * banner is queued, after the shown one is removed, and after the activity changes. It does
 * nothing while a banner is showing, no activity is set, or the queue is empty. Views are touched
 * and the queue is not locked, so calls belong on the main thread.
 */
package com.ixdaria.android.ui.notificationbanner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaria.android.R;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows notification banners one at a time, in order, at the top of the "CurrentActivity". A
 * banner waits while no activity is current.
 */
public class NotificationBannerManager {

    private static final long BannerDisplayMillis = 3000;

    private final List<NotificationBanner> pendingBanners = new ArrayList<NotificationBanner>();
    private View activeBannerView;
    private Activity currentActivity;

    public NotificationBannerManager() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
    }

    public void showNotificationBanner(NotificationBanner notificationBanner) {
        pendingBanners.add(notificationBanner);

        showNextBannerIfIdle();
    }

    private void showNextBannerIfIdle() {
        if (activeBannerView != null || currentActivity == null || pendingBanners.isEmpty()) {
            return;
        }

        // First in, first out: the oldest pending banner is shown next.
        NotificationBanner banner = pendingBanners.remove(0);
        final ViewGroup contentView = currentActivity.findViewById(android.R.id.content);
        // attachToRoot is false so the content view's layout params apply while the view is added
        // by hand below.
        final View bannerView = LayoutInflater.from(currentActivity).inflate(R.layout.notification_banner, contentView, false);

        ((TextView) bannerView.findViewById(R.id.notificationBannerText)).setText(banner.getMessage());
        contentView.addView(bannerView);
        activeBannerView = bannerView;

        // The timer is posted on the banner view, so it runs on the UI thread. It removes the
        // banner from the content view it was added to, even if the current activity has changed
        // since.
        bannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.removeView(bannerView);
                // Clearing activeBannerView before the next call is what lets the queue advance.
                activeBannerView = null;

                showNextBannerIfIdle();
            }
        }, BannerDisplayMillis);
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;

        // A new activity starts the banners that waited while none was set.
        showNextBannerIfIdle();
    }
}
