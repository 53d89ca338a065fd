package com.ixdaria.spades.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.ui.view.GameButton;
import com.ixdaria.cardgame.ui.view.GameplayDialog;
import com.ixdaria.spades.R;

public class BidDialog extends GameplayDialog<SpadesGame> {
    /**
     * Class constructor
     *
     * @param activity Activity the Dialog will be shown in.
     */
    public BidDialog(final Activity activity) {
        super(activity, R.layout.bid_dialog);

        // Every GameButton in the layout, at any nesting depth, becomes a bid button.
        assignBidButtons((ViewGroup) dialog);
    }

    /**
     * Assigns handlers for all bid buttons
     *
     * @param parentView View to recursively enumerate, looking for bid buttons.
     */
    protected void assignBidButtons(final ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            final View view = parentView.getChildAt(i);
            if (view instanceof GameButton) {
                ((GameButton)view).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BidDialog.this.onBid((GameButton)view);
                    }
                });
            }
            if (view instanceof ViewGroup) {
                assignBidButtons((ViewGroup)view);
            }
        }
    }

    /**
     * Called when any bid button on the dialog is tapped.
     *
     * @param bidButton The bid button that was tapped.
     */
    protected void onBid(final GameButton bidButton) {
        // A refused attempt sends no bid and leaves the dialog open.
        if (!acceptInputAttempt()) {
            return;
        }

        // The bid comes from the button label, so each GameButton must show only an integer such
        // as "4"; any other text makes parseInt throw NumberFormatException.
        final int bidAmount = Integer.parseInt(bidButton.getText().toString());
        final BidAction bidAction = new BidAction();

        bidAction.setBidAmount(bidAmount);

        game.playAction(bidAction);

        // Dismiss the dialog
        close();
    }
}
