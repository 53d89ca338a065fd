/*
 * A spades bid action that carries one integer amount. The amount is written to a Coder under the
 * key "bidAmount" after the base Action's own fields, and it displays as "Bid Nil" when the amount
 * is zero.
 */
package com.ixdaria.cardgame.spades.action;

import com.ixdaria.cardgame.Action;
import com.ixdaria.coding.Coder;

public class BidAction extends Action {

    private int bidAmount;

    @Override
    public void initializeWithCoder(Coder coder) {
        super.initializeWithCoder(coder);

        bidAmount = coder.decodeInt("bidAmount");
    }

    @Override
    public void encodeWithCoder(Coder coder) {
        super.encodeWithCoder(coder);

        coder.encodeInt("bidAmount", bidAmount);
    }

    @Override
    public String toString() {
        return (bidAmount == 0 ? "Bid Nil" : String.format("Bid %d", bidAmount));
    }

    @Override
    public boolean equals(Object object) {
        // Requires the exact same class, so a BidAction never equals a subclass instance such as a
        // blind nil bid, even when both amounts are zero.
        return (object != null && object.getClass().equals(this.getClass()) && ((BidAction) object).getBidAmount() == bidAmount);
    }

    // Accessors
    public int getBidAmount() {
        return bidAmount;
    }

    public void setBidAmount(int bidAmount) {
        this.bidAmount = bidAmount;
    }
}
