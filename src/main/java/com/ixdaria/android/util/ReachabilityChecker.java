/*
 * Answers whether the active network is connected, through the application context the injector
 * supplies to setContext.
 */
package com.ixdaria.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdaria.dependencies.DependencyInjector;

/**
 * Tells whether the device has a network connection. Reached through the "ReachabilityChecker"
 * global id.
 */
public class ReachabilityChecker {

    private Context context;

    public ReachabilityChecker() {
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
    }

    public boolean isInternetReachable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives null, which counts as unreachable. A connected network does not
        // prove that any server answers.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
