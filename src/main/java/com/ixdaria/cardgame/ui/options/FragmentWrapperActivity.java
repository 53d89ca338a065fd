package com.ixdaria.cardgame.ui.options;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.android.view.AstarFullscreenFragment;

/**
 * Shows one fragment under an action bar title; up closes the screen.
 */
public abstract class FragmentWrapperActivity extends AstarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        getSupportActionBar().setTitle(getActionBarTitle());

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getActionBarTitle();

    protected abstract AstarFullscreenFragment createFragment();
}
