/*
 * Builds the game table as a scene object that draws nothing itself and instead hangs child scene
 * nodes under its own node once it is added to one. The children are a 10x10 textured table quad,
 * a shadow overlay and an optional center design overlay. The table texture is loaded at
 * construction, and its scale is chosen from screen density. The center design setters are read
 * only in addedToSceneNode, so they must be called before the table is attached to a scene node.
 */
package com.ixdaria.cardgame.ui.sceneobjects;

import android.util.DisplayMetrics;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.MatrixStack;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.mobilestorm.util.TextureLoader;

public class CardTable extends SceneObject {

    private TextureLoader textureLoader;
    private TexturedQuad table;
    private CardTableShadow shadowOverlay;
    private float centerDesignScale;
    private float centerDesignOffsetY;
    private SceneObject centerDesignOverlay;

    /**
     * The injection request comes before initialize because initialize loads the table texture
     * through textureLoader, which must be filled by then.
     */
    public CardTable() {

        DependencyInjector.requestInjection(this, TextureLoader.class);

        this.centerDesignOffsetY = 0;

        this.initialize();
    }

    private void initialize() {

        Texture texture = this.textureLoader.loadTextureFromImageResource(R.drawable.table_texture_1, "tableTexture", null);

        this.table = new TexturedQuad();
        this.table.setFrontTexture(texture);
        this.table.addName("cardTable");
        this.table.setWidth(10);
        this.table.setHeight(10);
        // Neither the table quad nor the shadow or center overlays take part in intersection
        // tests.
        this.table.setIntersectable(false);

        this.shadowOverlay = new CardTableShadow();
        this.shadowOverlay.addName("cardTableShadowOverlay");
        this.shadowOverlay.setIntersectable(false);

        DisplayMetrics metrics = AndroidUtils.getDisplayMetrics();
        // More texture repeats on denser screens: 3 at 120 dpi or below, 4 up to 160, 4.5 below
        // 320, 5 from 320.
        float extra = 3;
        if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW) {
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                extra = 4;
            }
            else if (metrics.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                extra = 4.5f;
            }
            else if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                extra = 5;
            }
        }

        // The same factor is used on both axes, so a 240 dpi screen, for example, gets 4.5 in each
        // direction.
        this.table.setTextureScaleX(extra);
        this.table.setTextureScaleY(extra);
    }

    /**
     * Empty because the visible parts are separate scene objects on the child nodes created in
     * addedToSceneNode.
     */
    @Override
    public void render(MatrixStack matrixStack) {
    }

    @Override
    public void addedToSceneNode() {
        super.addedToSceneNode();

        SceneNode tableNode = this.sceneNode.createChild();
        tableNode.addName("cardTableBaseTexturedQuad");
        tableNode.addSceneObject(this.table);

        SceneNode child = this.sceneNode.createChild();
        child.addName("cardTableShadowOverlay");
        child.addSceneObject(this.shadowOverlay);
        // Scaled by 10, the same figure as the 10x10 size set on the table quad.
        child.scale(10);

        // centerDesignScale and centerDesignOffsetY both stay 0 unless their setters were called
        // first; the overlay node is scaled by the one and moved to the other as its vertical
        // position.
        if (this.centerDesignOverlay != null) {

            this.centerDesignOverlay.addName("cardTableCenterDesignOverlay");
            this.centerDesignOverlay.setIntersectable(false);

            child = this.sceneNode.createChild();
            child.addName("cardTableCenterDesignOverlay");
            child.scale(this.centerDesignScale);
            child.addSceneObject(this.centerDesignOverlay);
            child.translateTo(0, this.centerDesignOffsetY, 0);
        }

        // push the base table slightly behind the overlays
        tableNode.translate(0, 0, -0.002f);
    }

    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    public void setCenterDesignOverlay(SceneObject centerDesignOverlay) {
        this.centerDesignOverlay = centerDesignOverlay;
    }

    public void setCenterDesignScale(float centerDesignScale) {
        this.centerDesignScale = centerDesignScale;
    }

    public void setCenterDesignOffsetY(float centerDesignOffsetY) {
        this.centerDesignOffsetY = centerDesignOffsetY;
    }
}
