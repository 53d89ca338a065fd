/*
 * Builds a new, empty spades object from a class-name string. It covers the game, hand, AI engine,
 * options, score and three bid-related actions, and passes any other name to the parent factory.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.CardGameKeyedObjectFactory;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.cardgame.spades.action.PassAction;

public class SpadesKeyedObjectFactory extends CardGameKeyedObjectFactory {

    /**
     * The result is an unchecked cast to whatever T the caller expects. Asking for one name while
     * assigning to an unrelated type therefore fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @Override
    public <T> T createObject(String className) {
        if (className.equals("SpadesGame")) {
            return (T)new SpadesGame();
        } else if (className.equals("SpadesHand")) {
            return (T)new SpadesHand();
        } else if (className.equals("SpadesAIEngine")) {
            return (T)new SpadesAIEngine();
        } else if (className.equals("SpadesGameOptions")) {
            return (T)new SpadesGameOptions();
        } else if (className.equals("BidAction")) {
            return (T)new BidAction();
        } else if (className.equals("BlindNilBidAction")) {
            return (T)new BlindNilBidAction();
        } else if (className.equals("PassAction")) {
            return (T)new PassAction();
        } else if (className.equals("SpadesScore")) {
            return (T)new SpadesScore();
        } else if (className.equals("SpadesUIHumanPlayer")) {
            return (T)new Player(); // The human UI player is decoded as the base Player class.
        }
        return super.createObject(className);
    }

}
