/*
 * Main Spades screen. It registers Spades option defaults on creation, opens the Spades options
 * and statistics screens from their buttons, and creates the Spades score fragment.
 */
package com.ixdaria.spades.cardgame.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ixdaria.cardgame.ui.CardGameScoreFragment;
import com.ixdaria.cardgame.ui.MainActivity;
import com.ixdaria.spades.cardgame.ui.options.SpadesOptionsActivity;
import com.ixdaria.spades.cardgame.ui.score.SpadesScoreFragment;
import com.ixdaria.spades.statistics.SpadesStatisticsActivity;

public class SpadesMainActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation after the base setup, so the option defaults are registered
        // before the options are opened.
        SpadesOptionsActivity.registerDefaultValues(this);
    }

    @Override
    public void onOptionsButtonPressed() {
        startActivity(new Intent(this, SpadesOptionsActivity.class));
    }

    @Override
    public void onStatisticsButtonPressed() {
        startActivity(new Intent(this, SpadesStatisticsActivity.class));
    }

    @Override
    public CardGameScoreFragment createScoreFragment() {
        return new SpadesScoreFragment();
    }
}
