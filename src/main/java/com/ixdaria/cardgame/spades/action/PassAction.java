/*
 * A pass action with no data; every PassAction, including any subclass instance, equals any other.
 */
package com.ixdaria.cardgame.spades.action;

import com.ixdaria.cardgame.Action;

public class PassAction extends Action {

    @Override
    public String toString() {
        return "Pass";
    }

    @Override
    public boolean equals(Object object) {
        return (object != null && object instanceof PassAction);
    }
}
