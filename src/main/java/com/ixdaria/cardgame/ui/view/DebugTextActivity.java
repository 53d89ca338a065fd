/*
 * Abstract screen that shows one block of text in a scrolling view, with subclasses supplying the
 * text through getBodyText. onCreate sets the layout before looking up the text view, then calls
 * getBodyText once, so the text stays fixed while the screen is open.
 */
package com.ixdaria.cardgame.ui.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.cardgame.ui.R;

public abstract class DebugTextActivity extends AstarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        setupActionBar();
        setContentView(R.layout.activity_debug_info);

        TextView textView = findViewById(R.id.textViewDebugInfo);
        textView.setText(getBodyText());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes the screen.
        finish();
        return true;
    }

    @Override
    protected void applyInsets(Rect insets) {
        super.applyInsets(insets);
        ScrollView scrollView = findViewById(R.id.scrollViewMain);
        // The null check keeps this from failing when the layout has no scrollViewMain.
        if (scrollView != null) {
            scrollView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    protected abstract String getBodyText();
}
