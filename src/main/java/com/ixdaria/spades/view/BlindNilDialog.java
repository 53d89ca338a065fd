package com.ixdaria.spades.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.spades.action.PassAction;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.cardgame.ui.view.GameplayDialog;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.spades.R;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesHandController;

/**
 * Dialog subclass that allows the player to see their own cards. If the game is providing the
 * dialog because it is the local player's turn, then the dialog is used as an opportunity to
 * assign a blind-nil bid.
 */
public class BlindNilDialog extends GameplayDialog<SpadesGame> {
    private SpadesHandController handController;

    /**
     * True when shown on the local player's bidding turn; false when shown only so the player can
     * reveal their cards.
     */
    private boolean bidding;

    private GameButton seeCardsButton;
    private GameButton bidBlindNilButton;
    private TextView waitToBidTextView;

    /**
     * Class constructor
     *
     * @param activity Activity the Dialog will be shown in.
     */
    public BlindNilDialog(final Activity activity) {
        super(activity, R.layout.blind_nil_dialog);

        DependencyInjector.requestInjection(this, "HandController", "handController");

        // Starts outside bidding; the lifecycle manager applies the real state through setBidding.
        bidding = false;

        seeCardsButton = (GameButton) dialog.findViewById(R.id.buttonSeeCards);
        seeCardsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                BlindNilDialog.this.onSeeCards();
            }
        });

        bidBlindNilButton = (GameButton) dialog.findViewById(R.id.buttonBidBlindNil);
        bidBlindNilButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BlindNilDialog.this.onBidBlindNil();
            }
        });

        waitToBidTextView = (TextView) dialog.findViewById(R.id.textViewWaitToBidBlindNil);

        // Applies the default state, so the bid button stays hidden until bidding is set.
        updateDialogForCurrentBiddingState();
    }

    /**
     * Called when the player taps the "See Cards" button.
     */
    protected void onSeeCards() {
        if (!acceptInputAttempt()) {
            return;
        }

        // During bidding, "See Cards" declines blind nil by playing a pass. Outside bidding, the
        // delegate is told before the cards flip face-up.
        if (bidding) {
            // Submit a pass action to the game to move it along.

            final PassAction passAction = new PassAction();

            game.playAction(passAction);

            // Dismiss the dialog
            close();

            return;
        }

        ((BlindNilDialogDelegate)delegate).onSeeCards(this);

        // Make it so their cards are face-up so they can read them
        handController.flipOverPlayerCardsInHand(game.getCurrentHand());

        // Dismiss the dialog
        close();
    }

    /**
     * Called when the player taps the "Bid Blind Nil" button.
     */
    protected void onBidBlindNil() {
        // Blind nil can only be bid on the bidding turn; taps at other times are ignored.
        if (!acceptInputAttempt() || !bidding) {
            return;
        }

        final BlindNilBidAction blindNilBidAction = new BlindNilBidAction();
        
        // Cards flip face-up only after the blind nil action is played, so the bid is made without
        // seeing them.
        game.playAction(blindNilBidAction);

        // Flip over the player's cards
        handController.flipOverPlayerCardsInHand(game.getCurrentHand());

        // Dismiss the dialog
        close();
    }

    /**
     * Set the hand controller that the dialog will communicate with to instruct it to show or hide
     * the player's cards.
     *
     * @param handController SpadesHandController instance.
     */
    public void setHandController(final SpadesHandController handController) {
        this.handController = handController;
    }

    /**
     * Sets whether the dialog is currently being used to bid blind nil
     *
     * @param bidding Yes or no.
     */
    public void setBidding(final boolean bidding) {
        this.bidding = bidding;

        updateDialogForCurrentBiddingState();
    }

    /**
     * Updates the view based on whether the user is currently in the process of making a bid.
     */
    protected void updateDialogForCurrentBiddingState() {
        // The wait message and the bid button are mutually exclusive: exactly one is visible.
        waitToBidTextView.setVisibility((bidding) ? View.GONE : View.VISIBLE);
        bidBlindNilButton.setVisibility((bidding) ? View.VISIBLE : View.GONE);
    }
}
