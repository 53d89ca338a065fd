/*
 * Builds the card table's branch of the scene graph and animates its tilt. initializeSceneGraph
 * creates a CardTable using the center-design settings from cardGameUIDelegate. It hangs the table
 * under a base node placed at the zoom-in depth and pitched -30 degrees, with a pivot node just
 * above the table. The tilt methods find that base node by name and animate its pitch, so they
 * depend on initializeSceneGraph having run first.
 */
package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.SceneController;
import com.ixdaria.cardgame.ui.sceneobjects.CardTable;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.mobilestorm.util.TextureLoader;

import java.util.Arrays;
import java.util.List;

/**
 * The table controller manages the CardTable object in the scene and controls the table's position.
 */
public class TableController extends SceneController {

    /**
     * Z offsets for the table's base node; only ZoomInZ is applied when the graph is built.
     */
    private static final float ZoomInZ = -2.75f;
    private static final float ZoomOutZ = -3.5f;

    private Player localPlayer;

    private TextureLoader textureLoader;

    /**
     * Set once in initializeSceneGraph; getZoomLevel returns 0 before then.
     */
    private float zoomLevel;

    public TableController() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, TextureLoader.class);
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");

    }

	@Override
	public void initializeSceneGraph() {

        // Create the table.
        final CardTable cardTable = new CardTable();
        cardTable.setCenterDesignOverlay(this.cardGameUIDelegate.getTableCenterDesignOverlay());
        cardTable.setCenterDesignScale(this.cardGameUIDelegate.getTableCenterDesignScale());
        cardTable.setCenterDesignOffsetY(this.cardGameUIDelegate.getTableCenterDesignOffsetY());

        zoomLevel = ZoomInZ;

        // Position and pitch live on the base node, so tilting it also moves the table and
        // everything parented beneath it.
        final SceneNode tableBaseNode = scene.getRootSceneNode().createChild();
        tableBaseNode.translate(0, 0, zoomLevel);
        // This starting pitch equals tiltToMenuAngle's target, so the table begins at the menu
        // angle.
        tableBaseNode.pitch(-30);
        tableBaseNode.addName("tableBaseNode");

        final SceneNode tableNode = tableBaseNode.createChild();
        tableNode.addSceneObject(cardTable);
        tableNode.addName("tableNode");

        // Pivot node allows content to be rotated around a point
        final SceneNode pivotNode = tableNode.createChild();
        // The tiny z offset keeps content under the pivot just off the table surface instead of in
        // the same plane.
        pivotNode.translate(0, 0, 0.001f);
        pivotNode.addName("pivotNode");
	}

    public void tiltToMenuAngle() {
        tiltToAngle(-30);
    }

    public void tiltToGameplayAngle() {
        tiltToAngle(-13f);
    }

    private void tiltToAngle(final float angle) {
        // Relies on the name given in initializeSceneGraph.
        final SceneNode baseNode = scene.getSceneNodeByName("tableBaseNode");

        // Animates pitchAngle from its current value to the target angle. The 1 and -1 fill the
        // argument positions that TrickController uses for animation time and delay.
        final List<EndPropertyAnimationDesc> animDescriptions = Arrays.asList(
                new EndPropertyAnimationDesc(baseNode,
                        "pitchAngle",
                        angle,
                        1,
                        -1)
        );

        scene.submitAnimations(animDescriptions);
    }

    // This can be overridden by games to use a custom center design on the table.
    protected TexturedQuad getTableCenterDesign() {
        // The default design loads the transparent drawable, so no center design is visible unless
        // a subclass overrides this.
        final Texture centerDesignTexture = textureLoader.loadTextureFromImageResource(R.drawable.transparent, "tableCenterDesign-default", null);
        final TexturedQuad centerDesignQuad = new TexturedQuad();
        centerDesignQuad.setFrontTexture(centerDesignTexture);

        return centerDesignQuad;
    }

	public void setTextureLoader(TextureLoader textureLoader) {
		this.textureLoader = textureLoader;
	}

    public void setLocalPlayer(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }
}
