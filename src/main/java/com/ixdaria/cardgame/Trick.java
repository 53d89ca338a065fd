/*
 * Records one trick: addCard appends cards in play order, and the lead player and winner are set
 * separately. All three fields are encoded and decoded under their own field names, and decoding
 * replaces the card list with the decoded one.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards played to one trick, in play order from the lead player; getCards is the live list.
 */
public class Trick implements Codable {

    /**
     * Starts empty so that addCard works on a new trick; getCards returns this same list.
     */
    private List<Card> cards = new ArrayList<>();
    private Player leadPlayer;
    private Player winner;

    public void addCard(Card card) {
        cards.add(card);
    }

    public void initializeWithCoder(Coder coder) {
        cards = coder.decodeObject("cards");
        leadPlayer = coder.decodeObject("leadPlayer");
        winner = coder.decodeObject("winner");
    }

    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("cards", cards);
        coder.encodeObject("leadPlayer", leadPlayer);
        coder.encodeObject("winner", winner);
    }

    public List<Card> getCards() {
        return cards;
    }

    public Player getLeadPlayer() {
        return leadPlayer;
    }

    public void setLeadPlayer(Player leadPlayer) {
        this.leadPlayer = leadPlayer;
    }

    public Player getWinner() {
        return winner;
    }

    public void setWinner(Player winner) {
        this.winner = winner;
    }
}
