package com.ixdaria.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for incoming URLs. It finishes at once and starts AstarURLHandlerInTaskActivity in
 * the app's task.
 */
public class AstarURLHandlerActivity extends Activity {

    private static final Logger logger = LoggerFactory.getLogger("AstarURLHandlerActivity");

    public AstarURLHandlerActivity () {
        super ();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debug("AstarURLHandlerActivity launched, redirecting to AstarURLHandlerInTaskActivity in app task");

        Intent intent = getIntent();

        // Disambiguation activity is complete
        finish();

        // And now relaunch the intent into the app's task stack (i.e. create a new Activity in our current Task)
        intent = new Intent();
        intent.setClass(this, AstarURLHandlerInTaskActivity.class);
        // Only the URI is carried over. The action and extras of the incoming intent are not
        // copied.
        intent.setData(getIntent().getData());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }
}
