/*
 * Provides the Spades table center artwork to the shared card game UI. It registers itself as
 * "CardGameUIDelegate" and receives a TextureLoader by injection. The overlay is a textured quad
 * built from the table center drawable, placed with no vertical offset at a scale of 3.
 */
package com.ixdaria.spades.cardgame.ui;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.CardGameUIDelegate;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.mobilestorm.util.TextureLoader;
import com.ixdaria.spades.R;

public class SpadesCardGameUIDelegate implements CardGameUIDelegate<SpadesGame> {
    private TextureLoader textureLoader;

    public SpadesCardGameUIDelegate() {
        DependencyInjector.registerObject(this, "CardGameUIDelegate");
        DependencyInjector.requestInjection(this, TextureLoader.class);
    }

    @Override
    public SceneObject getTableCenterDesignOverlay() {
        // Each call loads the texture and builds a new quad. textureLoader must already be
        // injected by this point.
        Texture texture = textureLoader.loadTextureFromImageResource(R.drawable.table_center_design, "tableCenterDesign", null);

        TexturedQuad sceneObject = new TexturedQuad();
        sceneObject.setFrontTexture(texture);

        return sceneObject;
    }

    @Override
    public float getTableCenterDesignOffsetY() {
        return 0;
    }

    @Override
    public float getTableCenterDesignScale() {
        return 3;
    }

    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }
}
