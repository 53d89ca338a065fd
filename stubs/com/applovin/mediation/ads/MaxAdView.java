// Stand-in for AppLovin MAX (not available here): the banner is a plain placeholder that reports
// itself loaded, and says so while its refreshes are stopped.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends TextView {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean refreshing = true;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            showState();
            if (listener != null) {
                listener.onAdLoaded(new MaxAd(MaxAdFormat.BANNER, adUnitId));
            }
        });
    }

    public void startAutoRefresh() {
        refreshing = true;
        showState();
    }

    public void stopAutoRefresh() {
        refreshing = false;
        showState();
    }

    public void destroy() {
        listener = null;
    }

    private void showState() {
        setText(refreshing ? "MAX ad" : "MAX ad (paused)");
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Amazon's bid or error for the next load; the stand-in serves its own ad either way. */
    public void setLocalExtraParameter(String key, Object value) {
    }
}
