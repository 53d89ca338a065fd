package com.ixdaria.cardgame.ui.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.ui.util.Appirater;

/**
 * The rating prompt. "Rate It" opens the store page (and the prompt stops), "Send Feedback" writes
 * to the studio by email, "No, Thanks" stops the prompt.
 */
public class UserSatisfactionDialog {

    private final Activity activity;

    public UserSatisfactionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying " + AndroidUtils.getAppName() + "?")
                .setMessage("If you enjoy playing, would you rate it in the store? If something could be better, tell us.")
                .setPositiveButton("Rate It", (dialog, which) -> Appirater.rateApp(activity))
                .setNeutralButton("Send Feedback", (dialog, which) -> EmailDispatcher.solicitedFeedbackEmailDispatcher().showFromContext(activity))
                .setNegativeButton("No, Thanks", (dialog, which) -> Appirater.declineToRate())
                .show();
    }
}
