package com.ixdaria.android;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;

/**
 * Gives an activity's support action bar the activity's title and an up button; the activity
 * handles android.R.id.home.
 */
public class ActionBarUtils {

    public static void setupActionBar(ActionBar actionBar, Activity activity) {
        actionBar.setTitle(activity.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }
}
