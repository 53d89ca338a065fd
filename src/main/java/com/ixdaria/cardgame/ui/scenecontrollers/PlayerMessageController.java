package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.ui.CardGameSceneController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.sceneobjects.TextQuad;

/**
 * Shows short messages (such as a bid) on the table in front of a player.
 */
public class PlayerMessageController<CardGameType extends CardGame<?, ?>> extends CardGameSceneController<CardGameType> {

    public PlayerMessageController() {
        DependencyInjector.registerObject(this, "PlayerMessageController");
    }

    /**
     * Shows text in front of the player for duration seconds, then fades it out over fadeDuration
     * seconds and takes it off the table.
     *
     * @return finished once the message is gone
     */
    public Finishable displayAlert(String text, Player player, float duration, float fadeDuration) {
        RelativePlayerPosition position = player.getPositionRelativeToPlayer(localPlayer);

        // Named by seat: the name keys the text's texture.
        final TextQuad quad = new TextQuad();
        quad.addName("PlayerMessage" + position);
        quad.setIntersectable(false);
        quad.setTextAppearanceResourceId(android.R.style.TextAppearance_Large_Inverse, null);
        quad.setText(text, null);

        final SceneNode node = scene.getSceneNodeByName("tableNode").createChild();
        node.translate(position == RelativePlayerPosition.Left ? -2.0f : position == RelativePlayerPosition.Right ? 2.0f : 0.0f,
                position == RelativePlayerPosition.Top ? 1.8f : position == RelativePlayerPosition.Bottom ? -1.8f : 0.0f, 0.1f);
        node.addSceneObject(quad);

        Animation fade = scene.submitAnimation(new EndPropertyAnimationDesc(quad, "opacity", 0.0f, fadeDuration, duration));
        fade.afterFinished(new Runnable() {
            @Override
            public void run() {
                scene.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        if (node.getParent() != null) {
                            node.getParent().detach(node);
                        }
                    }
                });
            }
        });

        return fade;
    }
}
