/*
 * Supplies the vertical offset, scale and overlay scene object for the design drawn at the table's
 * center.
 */
package com.ixdaria.cardgame.ui;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;

public interface CardGameUIDelegate<CardGameType extends CardGame<?, ?>> {

    public float getTableCenterDesignOffsetY();

    public float getTableCenterDesignScale();
    public SceneObject getTableCenterDesignOverlay();
}
