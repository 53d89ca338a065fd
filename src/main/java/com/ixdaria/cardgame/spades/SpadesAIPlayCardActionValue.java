/*
 * Carries a primary and an alternate score, both starting at -Double.MAX_VALUE, which hasAltValue
 * treats as meaning no alternate was set.
 */
package com.ixdaria.cardgame.spades;

public class SpadesAIPlayCardActionValue {
    
    // *** ATTRIBUTES
    private double value = -Double.MAX_VALUE;
    private double altValue = -Double.MAX_VALUE;
    
    
    // *** ACCESSORS
    public boolean hasAltValue() {
        // Setting altValue back to -Double.MAX_VALUE makes it read as absent again.
        return altValue != -Double.MAX_VALUE;
    }
    
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
    
    public double getAltValue() {
        return altValue;
    }

    public void setAltValue(double altValue) {
        this.altValue = altValue;
    }
    
    
    // *** METHODS
    @Override
    public String toString() {
        return String.format("ActionValue[%.6f, %.6f]", value, altValue);
    }
}
