/*
 * Shows a Spades game's score one hand per page in a swipeable pager, with a "Hand X of N" header
 * and a row of dots that track the current page. updateScores builds a fresh
 * SpadesScorePagerAdapter, jumps to the newest hand, rebuilds the dots and then calls
 * onPageSelected. The fragment is also the pager's own page listener, so onPageSelected runs again
 * on every swipe. Both methods share the dots array, so the dots must be rebuilt before the
 * selection is drawn. Tapping the dot row pages left or right, and the continue button passes
 * control back through continueGame.
 */
package com.ixdaria.spades.cardgame.ui.score;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.view.AstarViewPager;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.CardGameScoreFragment;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.spades.R;

public class SpadesScoreFragment extends CardGameScoreFragment<SpadesGame> implements ViewPager.OnPageChangeListener {

    /**
     * Caps the number of dots; when there are more hands, the dots stand for the most recent ten.
     */
    private static final int MaxHandScoreDots = 10;

    /**
     * Starts empty so that onPageSelected can run safely before updateScores has built any dots.
     */
    private ImageView[] dots = {};

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        GameButton continueButton = view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueGame();
            }
        });

        final AstarViewPager viewPager = view.findViewById(R.id.scoreViewPager);
        viewPager.addOnPageChangeListener(this);

        viewPager.setOffscreenPageLimit(1);

        final LinearLayout pagerDotsLayout = view.findViewById(R.id.pagerDotsLayout);
        pagerDotsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();

                    // A tap right of the row's midpoint pages forward and any other tap pages
                    // back; for example, on a row 200 px wide a tap at x=120 goes right.
                    if (x > (pagerDotsLayout.getWidth() / 2)) {
                        viewPager.smoothScrollWithDirection(View.FOCUS_RIGHT);
                    }
                    else {
                        viewPager.smoothScrollWithDirection(View.FOCUS_LEFT);
                    }
                }

                // The listener also returns true for ACTION_DOWN so that the row keeps receiving
                // the gesture; otherwise the ACTION_UP this listener waits for would not arrive.
                return true;
            }
        });

    }

    @Override
    public void updateScores() {

        View v = getView();

        // A new adapter is built on every update so that it is set up again against the current
        // game and its score history.
        SpadesScorePagerAdapter adapter = new SpadesScorePagerAdapter(v.getContext());
        ViewPager viewPager = v.findViewById(R.id.scoreViewPager);
        viewPager.setAdapter(adapter);

        // Opens on the newest hand; with 5 scored hands that is index 4.
        viewPager.setCurrentItem(adapter.getCount() - 1);

        LinearLayout pagerDotsLayout = v.findViewById(R.id.pagerDotsLayout);
        pagerDotsLayout.removeAllViews();

        int dotCount = Math.min(adapter.getCount(), MaxHandScoreDots);

        // A single page gets no dots, since one dot would have nothing to switch between.
        if (dotCount == 1) {
            dotCount = 0;
        }

        dots = new ImageView[dotCount];

        for(int i = 0; i < dots.length; ++i) {
            dots[i] = new ImageView(v.getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            int marginPixels = (int) AndroidUtils.convertDpToPixel(4);
            layoutParams.setMargins(marginPixels, 0, marginPixels, 0);
            pagerDotsLayout.addView(dots[i], layoutParams);
        }

        // Called explicitly because any selection event fired by setCurrentItem above ran against
        // the old dots array; this call draws the header and highlight with the new dots.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        View v = getView();
        if (v == null) return;

        ViewPager viewPager = v.findViewById(R.id.scoreViewPager);
        // Covers page events that arrive before updateScores has set an adapter.
        if (viewPager.getAdapter() == null) return;

        PagerAdapter adapter = viewPager.getAdapter();

        TextView handNumberTextView = v.findViewById(R.id.handNumberTextView);
        handNumberTextView.setText(String.format("Hand %d of %d", position + 1, adapter.getCount()));

        for(int i = 0; i < dots.length; ++i) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.score_pager_unselected_dot));
        }

        if (adapter.getCount() > MaxHandScoreDots) {
            // Shifts the position so that the last pages land on the dots; with 14 hands, page 13
            // maps to dot 9 and page 3 maps to -1, which the range check below leaves
            // unhighlighted. The same check also covers the case of zero dots.
            position = position + MaxHandScoreDots - adapter.getCount();
        }

        if (position >= 0 && position < dots.length) {
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.score_pager_selected_dot));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public int getLayoutId() {
        return R.layout.score_fragment;
    }

}
