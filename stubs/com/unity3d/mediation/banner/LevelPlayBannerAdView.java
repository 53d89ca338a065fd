// Stand-in for Unity LevelPlay (not available here): the banner is a plain placeholder that reports
// itself loaded, and says so while its refreshes are paused.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends TextView {
    private final String adUnitId;
    private LevelPlayBannerAdViewListener bannerListener;
    private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
    private boolean paused;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    /**
     * Always succeeds here: it shows placeholder text and reports the ad loaded on the main
     * looper, but never fetches an ad or calls onAdLoadFailed.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            showState();
            if (bannerListener != null) {
                bannerListener.onAdLoaded(new LevelPlayAdInfo(adUnitId, "BANNER"));
            }
        });
    }

    public void pauseAutoRefresh() {
        paused = true;
        showState();
    }

    public void resumeAutoRefresh() {
        paused = false;
        showState();
    }

    /**
     * Only drops the listener in this stub.
     */
    public void destroy() {
        bannerListener = null;
    }

    private void showState() {
        setText(String.format("LevelPlay ad %s%s", adSize, paused ? " (paused)" : ""));
    }

    public void setBannerListener(LevelPlayBannerAdViewListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setAdSize(LevelPlayAdSize adSize) {
        this.adSize = adSize;
    }
}
