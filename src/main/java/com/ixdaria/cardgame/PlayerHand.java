/*
 * Holds one player's hand as three codable fields: the player, the cards dealt and the cards still
 * held. Each is encoded and decoded under its own field name in the same order. The getters and
 * setters pass the lists by reference, so a change to a returned list changes the hand.
 */
package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;

import java.util.List;

/**
 * One player's cards in a hand: those dealt, and those still held (the live list).
 */
public class PlayerHand implements Codable {

    private Player player;
    private List<Card> initialCards;
    private List<Card> cards;

    /**
     * Until this runs or a setter is called, each field is null.
     */
    public void initializeWithCoder(Coder coder) {
        player = coder.decodeObject("player");
        initialCards = coder.decodeObject("initialCards");
        cards = coder.decodeObject("cards");
    }

    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("player", player);
        coder.encodeObject("initialCards", initialCards);
        coder.encodeObject("cards", cards);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public List<Card> getInitialCards() {
        return initialCards;
    }

    public void setInitialCards(List<Card> initialCards) {
        this.initialCards = initialCards;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }
}
