/*
 * Groups working values for spades AI play: card scores, card lists and sets, the lead suit and a
 * four-entry probability array. Each is stored by reference as the caller sets it and stays null
 * until set, apart from the array, which starts as zeros. spadesCardCompare orders two cards using
 * SpadesUtils.cardBeatsCard.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Suit;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpadesAIPlayerHelperVals {
    
    // *** ATTRIBUTES
    private Map<Card, Double> cardVals;
    private List<Card> leadSuitCards;
    private List<Card> spadesSuitCards;
    private Suit leadSuit;
    private Set<Card> junkCards;
    private Set<Card> activeAiCards;
    
    /**
     * Starts as four zeros; getTotalProbs returns this array itself, so writes through it change
     * the stored values.
     */
    private double[] totalProbs = new double[4];
    
    
    // *** METHODS
    public int spadesCardCompare(Card firstCard, Card secondCard, SpadesHand hand) {
        // Equal cards give 0; otherwise the result is 1 only when cardBeatsCard says the first
        // card wins, and -1 in every other case.
        if (firstCard.equals(secondCard)) {
            return 0;
        }

        if (SpadesUtils.cardBeatsCard(firstCard, secondCard)) {
            return 1;
        }

        return -1;
    }
    
    
    // *** ACCESSORS
    public Map<Card, Double> getCardVals() {
        return cardVals;
    }

    public void setCardVals(Map<Card, Double> cardVals) {
        this.cardVals = cardVals;
    }
    
    public List<Card> getLeadSuitCards() {
        return leadSuitCards;
    }

    public void setLeadSuitCards(List<Card> leadSuitCards) {
        this.leadSuitCards = leadSuitCards;
    }
    
    public List<Card> getSpadesSuitCards() {
        return spadesSuitCards;
    }

    public void setSpadesSuitCards(List<Card> spadesSuitCards) {
        this.spadesSuitCards = spadesSuitCards;
    }
    
    public Set<Card> getJunkCards() {
        return junkCards;
    }

    public void setJunkCards(Set<Card> junkCards) {
        this.junkCards = junkCards;
    }
    
    public Set<Card> getActiveAiCards() {
        return activeAiCards;
    }

    public void setActiveAiCards(Set<Card> activeAiCards) {
        this.activeAiCards = activeAiCards;
    }
    
    public double[] getTotalProbs() {
        return totalProbs;
    }

    public void setTotalProbs(double[] totalProbs) {
        this.totalProbs = totalProbs;
    }
    
    public Suit getLeadSuit() {
        return leadSuit;
    }

    public void setLeadSuit(Suit leadSuit) {
        this.leadSuit = leadSuit;
    }
}
