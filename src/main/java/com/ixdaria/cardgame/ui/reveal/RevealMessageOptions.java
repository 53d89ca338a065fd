package com.ixdaria.cardgame.ui.reveal;

import android.view.ViewGroup;

import com.ixdaria.android.audio.Sound;

/**
 * How RevealMessageManager shows a message. Times are in milliseconds; the vertical position is
 * the message's centre as a fraction of the screen height.
 */
public class RevealMessageOptions {

    private int customViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private long animationLength = 500;
    private long lingerTime = 2000;
    private float messageYCenterPositionRelative = 0.5f;
    private Sound customSound;

    public int getCustomViewWidth() {
        return customViewWidth;
    }

    /**
     * In pixels; the default is the custom view's own width.
     */
    public void setCustomViewWidth(int customViewWidth) {
        this.customViewWidth = customViewWidth;
    }

    public long getAnimationLength() {
        return animationLength;
    }

    public void setAnimationLength(long animationLength) {
        this.animationLength = animationLength;
    }

    public long getLingerTime() {
        return lingerTime;
    }

    public void setLingerTime(long lingerTime) {
        this.lingerTime = lingerTime;
    }

    public float getMessageYCenterPositionRelative() {
        return messageYCenterPositionRelative;
    }

    public void setMessageYCenterPositionRelative(float messageYCenterPositionRelative) {
        this.messageYCenterPositionRelative = messageYCenterPositionRelative;
    }

    public Sound getCustomSound() {
        return customSound;
    }

    public void setCustomSound(Sound customSound) {
        this.customSound = customSound;
    }
}
