/*
 * A bid pinned at zero: its setter ignores input, and its label reads "Bid Blind Nil" instead of
 * "Bid Nil".
 */
package com.ixdaria.cardgame.spades.action;

public class BlindNilBidAction extends BidAction {

    @Override
    public String toString() {
        return "Bid Blind Nil";
    }

    @Override
    public int getBidAmount() {
        return 0;
    }

    @Override
    public void setBidAmount(int bidAmount) {
        // Do nothing
    }

}
