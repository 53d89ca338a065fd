package com.ixdaria.cardgame.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaria.android.view.GameplayViewContainer;
import com.ixdaria.cardgame.CardGame;

/**
 * A panel over the game table, inflated from a layout into the activity's gameplay content
 * container. It takes one input between show and close: acceptInputAttempt refuses the rest, so a
 * double tap cannot play twice.
 */
public abstract class GameplayDialog<CardGameType extends CardGame<?, ?>> {

    protected Activity activity;
    protected View dialog;
    protected CardGameType game;
    protected GameplayDialogDelegate<CardGameType> delegate;

    private boolean inputAccepted;

    /**
     * @param activity Activity the dialog is shown in; it must be a GameplayViewContainer.
     * @param layoutId Layout of the dialog.
     */
    public GameplayDialog(final Activity activity, final int layoutId) {
        this.activity = activity;
        this.dialog = activity.getLayoutInflater().inflate(layoutId, getContainer(), false);
    }

    public void show() {
        inputAccepted = false;

        if (dialog.getParent() == null) {
            getContainer().addView(dialog);
        }

        dialog.setAlpha(0f);
        dialog.animate().alpha(1f).start();
    }

    public boolean isShowing() {
        return dialog.getParent() != null;
    }

    /**
     * True for the first input after show, false for every later one.
     */
    protected boolean acceptInputAttempt() {
        if (inputAccepted || !isShowing()) {
            return false;
        }

        inputAccepted = true;
        return true;
    }

    public void close() {
        if (dialog.getParent() != null) {
            ((ViewGroup) dialog.getParent()).removeView(dialog);
        }
    }

    private ViewGroup getContainer() {
        return ((GameplayViewContainer) activity).getGameplayContentContainer();
    }

    public void setGame(CardGameType game) {
        this.game = game;
    }

    public void setDelegate(GameplayDialogDelegate<CardGameType> delegate) {
        this.delegate = delegate;
    }
}
