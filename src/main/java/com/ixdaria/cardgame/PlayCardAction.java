/*
 * An action that plays one card. The card is encoded under "card" after the Action base fields and
 * decoded in the same order, and equality and hash code depend only on the card.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Coder;

public class PlayCardAction extends Action {

    private Card card;

    public PlayCardAction() {
    }

    public PlayCardAction(Card card) {
        this.card = card;
    }

    @Override
    public void initializeWithCoder(Coder coder) {
        super.initializeWithCoder(coder);

        card = coder.decodeObject("card");
    }

    @Override
    public void encodeWithCoder(Coder coder) {
        super.encodeWithCoder(coder);

        coder.encodeObject("card", card);
    }

    public Card getCard() {
        return card;
    }

    @Override
    public boolean equals(Object object) {
        // Two actions are equal only when this one's card is non-null and equals the other's card.
        return object instanceof PlayCardAction && card != null && card.equals(((PlayCardAction) object).card);
    }

    @Override
    public int hashCode() {
        return card == null ? 0 : card.hashCode();
    }

    @Override
    public String toString() {
        return "Play " + card;
    }
}
