package com.ixdaria.cardgame;

/**
 * Makes an empty instance for an encoded simple class name, for decoding saved or sent games.
 * Subclasses add their game's classes and fall back here. Unknown names give null.
 */
public class CardGameKeyedObjectFactory {

    @SuppressWarnings("unchecked")
    public <T> T createObject(String className) {
        switch (className) {
            case "Player": return (T) new Player();
            case "CardGameAIPlayer": return (T) new CardGameAIPlayer();
            case "CardGameAsynchronousAIPlayer": return (T) new CardGameAsynchronousAIPlayer();
            case "CardGameOptions": return (T) new CardGameOptions();
            case "PlayerHand": return (T) new PlayerHand();
            case "Trick": return (T) new Trick();
            case "Card": return (T) new Card();
            case "Action": return (T) new Action();
            case "PlayCardAction": return (T) new PlayCardAction();
            default: return null;
        }
    }
}
