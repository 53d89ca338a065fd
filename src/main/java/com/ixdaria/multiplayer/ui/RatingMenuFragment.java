/*
 * Menu fragment that shows the current user's rating as a number, read from the injected account
 * service each time the fragment resumes.
 */
package com.ixdaria.multiplayer.ui;

import android.widget.TextView;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * The player's rating, as the account service has it now.
 */
public class RatingMenuFragment extends MultiplayerMenuFragment {

    protected AccountService accountService;

    public RatingMenuFragment() {
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
    }

    @Override
    public int getLayoutId() {
        return R.layout.rating_fragment;
    }

    @Override
    public String getTitle() {
        return "Your Rating";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows any rating already held straight away, then asks for a fresh one and redraws when
        // the request answers, whatever its outcome.
        showRating();
        accountService.requestCurrentUserRating(success -> showRating());
    }

    protected void showRating() {
        // Nothing is shown while the fragment has no view, as when the answer arrives after the
        // fragment is gone, or before any rating has been loaded.
        if (getView() != null && accountService.getCurrentUserRating() != null) {
            ((TextView) getView().findViewById(R.id.textViewRating)).setText(Integer.toString(accountService.getCurrentUserRating().getRating()));
        }
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }
}
