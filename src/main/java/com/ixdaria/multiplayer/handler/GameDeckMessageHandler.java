/*
 * Turns the "cards" array of card strings into Card objects and hands the deck to the controller.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.cardgame.Card;
import com.galroren.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "game deck" {cards: ["AS", ...]}: the shuffled deck of the next hand.
 */
public class GameDeckMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        JsonArray cards = message.getParameterJson().getJsonArray("cards");
        // Order is kept: index 0 of the array becomes the deck's first card, and an empty array
        // gives an empty deck.
        List<Card> deck = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            deck.add(new Card(cards.getString(i)));
        }
        multiplayerController.receivedDeck(deck);
    }
}
