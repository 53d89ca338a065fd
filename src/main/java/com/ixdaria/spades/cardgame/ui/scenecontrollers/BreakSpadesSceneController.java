/*
 * Adds a broken-glass image to the table that stays invisible until breakGlass flashes it and
 * fades it out, paired with a glass sound. initializeSceneGraph creates the quad that breakGlass
 * animates, so it must run first.
 */
package com.ixdaria.spades.cardgame.ui.scenecontrollers;

import com.ixdaria.android.audio.Sound;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.mobilestorm.animation.StartEndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.spades.R;

public class BreakSpadesSceneController extends CardGameSceneController<SpadesGame> {

    private TexturedQuad brokenGlassTexturedQuad;
    private Sound breakGlassSound;

    public BreakSpadesSceneController() {
        breakGlassSound = new Sound(R.raw.glass);
    }

    @Override
    public void initializeSceneGraph() {
        super.initializeSceneGraph();

        final Texture brokenGlassTexture = textureLoader.loadTextureFromImageResource(R.drawable.glass, "glass", null);

        brokenGlassTexturedQuad = new TexturedQuad();
        brokenGlassTexturedQuad.setFrontTexture(brokenGlassTexture);
        // The quad starts fully transparent, so nothing shows until breakGlass raises its opacity.
        brokenGlassTexturedQuad.setOpacity(0.0f);
        brokenGlassTexturedQuad.addName("BrokenGlass");

        SceneNode brokenGlassNode = scene.getSceneNodeByName("tableNode").createChild();
        brokenGlassNode.addName("brokenGlassNode");
        // The small z offset lifts the glass just above the table node it hangs from.
        brokenGlassNode.setzPos(0.05f);

        brokenGlassNode.createChild().addSceneObject(brokenGlassTexturedQuad);
        // Negating both x and y enlarges the glass fivefold and mirrors it on both axes, which
        // turns it by 180 degrees in its plane.
        brokenGlassNode.scale(-5.0f, -5.0f, 1.0f);
    }

    public void breakGlass() {
        final float duration = 2.0f;
        // Opacity jumps to 1 and fades to 0 over two seconds. The animation's last argument, 0.25,
        // is the same value as the sound delay below.
        scene.submitAnimation(new StartEndPropertyAnimationDesc(brokenGlassTexturedQuad, "opacity", 1.0f, 0.0f, duration, 0.25f));

        breakGlassSound.playAfterDelay(0.25f);
    }
}
