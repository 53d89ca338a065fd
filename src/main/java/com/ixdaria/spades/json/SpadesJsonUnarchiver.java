/*
 * Sets up a JSON unarchiver whose object factory builds SpadesUIHumanPlayer itself and passes
 * every other class name to SpadesKeyedObjectFactory.
 */
package com.ixdaria.spades.json;

import com.ixdaria.cardgame.spades.SpadesKeyedObjectFactory;
import com.ixdaria.json.JsonUnarchiver;
import com.ixdaria.spades.cardgame.ui.SpadesUIHumanPlayer;

public class SpadesJsonUnarchiver extends JsonUnarchiver {
    /**
     * Class constructor.
     */
    public SpadesJsonUnarchiver() {
        setObjectFactory(new SpadesKeyedObjectFactory() {
            public <T> T createObject(final String className) {
                // The match is exact and case-sensitive, so any other spelling or a qualified name
                // goes to the parent factory.
                if (className.equals("SpadesUIHumanPlayer")) {
                    return (T)new SpadesUIHumanPlayer();
                } else {
                    return super.createObject(className);
                }
            }
        });
    }
}
