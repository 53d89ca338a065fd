/*
 * Checks three parts of the scene graph, each on its own fresh Scene. Ray hit testing goes through
 * nested, translated, rolled and scaled nodes and returns the nearest hit. Property animations
 * advance with Robolectric's system clock and are applied when render() runs. Group and name
 * lookups only find nodes that are still attached under the root. The two helpers build the quads
 * and rays the hit test uses.
 */
package com.ixdaria.mobilestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.EndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.animation.StartEndPropertyAnimationDesc;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.mobilestorm.scenegraph.SceneNode;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Ray;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * JUnit creates a new instance of the test class for each test method, so every test starts
     * from an empty scene.
     */
    private final Scene scene = new Scene();

    /**
     * The quad is only sized here; where it sits in the world comes from the node it is added to.
     * It is returned so a test can compare it by identity with what a hit test finds.
     */
    private TexturedQuad quadAt(SceneNode node, float width, float height) {
        TexturedQuad quad = new TexturedQuad();
        quad.setWidth(width);
        quad.setHeight(height);
        node.addSceneObject(quad);
        return quad;
    }

    /**
     * Only the direction is set; the origin stays as new Ray() leaves it.
     */
    private static Ray rayTo(float x, float y, float z) {
        Ray ray = new Ray();
        ray.setDirectionX(x);
        ray.setDirectionY(y);
        ray.setDirectionZ(z);
        return ray;
    }

    @Test
    public void hitTestMovesTheRayIntoEachNodeAndTakesTheNearestHit() {
        // Traced from the origin, the ray (1.8, 0, -5) reaches z -5 at x 1.8, which is inside this
        // quad's 0..2 span.
        SceneNode far = scene.getRootSceneNode().createChild();
        far.translate(1, 0, -5);
        // Rolled a quarter turn, the 1 x 2 quad spans x 0..2 and y -0.5..0.5.
        far.roll(90);
        TexturedQuad farQuad = quadAt(far, 1, 2);
        // The 1 x 1 quad sits on a child scaled by 4, so it covers x and y -2..2 at z -4. The ray
        // above crosses that plane at x 1.44, nearer than the far quad.
        SceneNode near = scene.getRootSceneNode().createChild();
        near.translate(0, 0, -4);
        near.createChild().scale(4);
        TexturedQuad nearQuad = quadAt(near.getChildren().get(0), 1, 1);

        // Both quads are hit, and the one at z -4 wins because it is nearer.
        assertSame(nearQuad, scene.getFirstHitSceneObject(rayTo(1.8f, 0, -5)).getSceneObject());
        // A non-intersectable object is skipped, so the same ray now stops at the far quad.
        nearQuad.setIntersectable(false);
        assertSame(farQuad, scene.getFirstHitSceneObject(rayTo(1.8f, 0, -5)).getSceneObject());
        // At z -5 this ray is at y 0.7, outside the far quad's -0.5..0.5, and the near quad is
        // still excluded, so nothing is hit.
        assertNull(scene.getFirstHitSceneObject(rayTo(1.0f, 0.7f, -5)));
        // Hiding the node also hides its quad from hit testing.
        far.setVisible(false);
        assertNull(scene.getFirstHitSceneObject(rayTo(1.8f, 0, -5)));
    }

    @Test
    public void animationsReachTheirEndValuesAndFinishWhenReplaced() {
        SceneNode node = scene.getRootSceneNode().createChild();
        FinishableSet set = new FinishableSet();
        // A one-element array, because the lambda can only write to an effectively final variable.
        boolean[] ran = new boolean[1];
        set.afterFinished(() -> ran[0] = true);
        // With nothing in it, the set counts as finished at once, and afterFinished runs the
        // callback immediately.
        assertTrue("an empty set is finished", ran[0] && set.isFinished());

        // xPos starts at 0, so after 500 ms of this 1-unit animation it reads 5, halfway to 10.
        Animation move = scene.submitAnimation(new EndPropertyAnimationDesc(node, "xPos", 10, 1, -1));
        // At 500 ms pitchAngle still reads its start value of 90. By 1100 ms it has reached its
        // end of 180.
        Animation pitch = scene.submitAnimation(new StartEndPropertyAnimationDesc(node, "pitchAngle", 90, 180, 1, 0.5f));
        set.add(move);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        scene.render();
        assertEquals(5, node.getxPos(), 0.001);
        assertEquals(90, node.getPitchAngle(), 0.001);

        // A second xPos animation replaces the first. On the next render the first one finishes,
        // and so does the set that holds only it. The new one starts from the current 5 and goes
        // toward 0, so 500 ms later it reads 5 - 5 * 0.5 = 2.5.
        Animation back = scene.submitAnimation(new EndPropertyAnimationDesc(node, "xPos", 0, 1, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        scene.render();
        assertTrue("replaced", move.isFinished() && set.isFinished());
        assertEquals(2.5, node.getxPos(), 0.001);
        assertFalse(back.isFinished());

        // With a duration of 0, this animation is done on the first render. By then 1100 ms have
        // passed since back was submitted, so back has also reached 0.
        Animation now = scene.submitAnimation(new EndPropertyAnimationDesc(node, "yPos", 3, 0, -1));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        scene.render();
        assertTrue(back.isFinished() && pitch.isFinished() && now.isFinished());
        assertEquals(0, node.getxPos(), 0.001);
        assertEquals(180, node.getPitchAngle(), 0.001);
        assertEquals(3, node.getyPos(), 0.001);
    }

    @Test
    public void groupQueriesSeeOnlyAttachedNodesAndGiveCopies() {
        SceneNode parent = scene.getRootSceneNode().createChild();
        SceneNode card = parent.createChild();
        // The node and its quad join groups of the same name, but node groups and object groups
        // are queried separately.
        card.addToGroup("Cards");
        card.addName("card");
        quadAt(card, 1, 1).addToGroup("Cards");

        List<SceneObject> cards = scene.getSceneObjectGroupByName("Cards");
        // The query returns a new list each time, so clearing it leaves the scene's group
        // membership as it was.
        cards.clear();
        assertEquals(1, scene.getSceneObjectGroupByName("Cards").size());
        assertEquals(1, scene.getSceneNodeGroupByName("Cards").size());

        // Only parent is detached, and card still lists the group and the name. Even so, all three
        // lookups stop finding it, because they only search the attached tree.
        scene.getRootSceneNode().detach(parent);
        assertTrue(scene.getSceneObjectGroupByName("Cards").isEmpty());
        assertTrue(scene.getSceneNodeGroupByName("Cards").isEmpty());
        assertNull(scene.getSceneNodeByName("card"));
    }
}
