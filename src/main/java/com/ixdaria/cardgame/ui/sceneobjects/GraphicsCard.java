/*
 * Represents one playing card as a textured quad of 1.0 by 1.4 units that holds front and back
 * textures and the game card it shows. Three flags (played, raised and last card) are stored for
 * callers and read during drawing, where any one of them turns alpha testing on for that draw.
 */
package com.ixdaria.cardgame.ui.sceneobjects;

import com.ixdaria.cardgame.Card;
import com.ixdaria.mobilestorm.scenegraph.MatrixStack;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Texture;

public class GraphicsCard extends TexturedQuad {
    
    public static final float DefaultWidth = 1.0f;
    public static final float DefaultHeight = 1.4f;

    private Card card;
    private boolean played;
    private boolean raised;
    private boolean lastCard;

    public GraphicsCard(Card card, Texture frontTexture, Texture backTexture) {
        this.card = card;
        
        this.setFrontTexture(frontTexture);
        this.setBackTexture(backTexture);
        this.setWidth(DefaultWidth);
        this.setHeight(DefaultHeight);
        this.played = false;
        this.raised = false;
        this.lastCard = false;
    }

    @Override
    public void render(MatrixStack matrixStack) {

        // The current alpha test setting is saved and restored after super.render, so the forced
        // setting lasts only for this one draw, and a card whose three flags are all false keeps
        // whatever setting it had.
        boolean alphaTestOn = this.isAlphaTestOn();
        if (this.played || this.raised || this.lastCard) {
            this.setAlphaTestOnWithoutRender(true);
        }

        super.render(matrixStack);

        this.setAlphaTestOnWithoutRender(alphaTestOn);
    }

    public Card getCard() {
        return this.card;
    }

    public boolean isPlayed() {
        return this.played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isRaised() {
        return this.raised;
    }

    public void setRaised(boolean raised) {
        this.raised = raised;
    }

    public boolean isLastCard() {
        return this.lastCard;
    }

    public void setLastCard(boolean lastCard) {
        this.lastCard = lastCard;
    }

    @Override
    public String toString() {
        return "GraphicsCard-" + this.card;
    }
}
