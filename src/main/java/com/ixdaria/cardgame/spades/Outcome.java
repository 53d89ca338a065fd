/*
 * Holds two four-entry double arrays, takeTrick and cardValue, which stay zero until set; getters
 * return the stored arrays themselves and setters keep the caller's array without copying.
 */
package com.ixdaria.cardgame.spades;

public class Outcome {
    
    // *** ATTRIBUTES
    private double[] takeTrick = new double[4];
    private double[] cardValue = new double[4];
    
    
    // *** ACCESSORS
    public double[] getTakeTrick() {
        return takeTrick;
    }

    public void setTakeTrick(double[] takeTrick) {
        this.takeTrick = takeTrick;
    }
    
    public double[] getCardValue() {
        return cardValue;
    }

    public void setCardValue(double[] cardValue) {
        this.cardValue = cardValue;
    }
}
