/*
 * Keeps a scene graph, its matrix stack and its pending animations behind one re-entrant lock.
 * render takes the lock, then starts and steps animations by the seconds since the scene was
 * built. It then resets the matrix stack and draws from the root, and only after unlocking does it
 * call done on finished animations. Name and group lookups copy the attached nodes under the lock
 * and search that copy. Hit testing walks the tree under the lock, multiplying each node's local
 * matrix onto the view matrix.
 */
package com.ixdaria.mobilestorm.scenegraph;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.ixdaria.mobilestorm.animation.Animation;
import com.ixdaria.mobilestorm.animation.PropertyAnimationDesc;
import com.ixdaria.mobilestorm.util.Ray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A scene graph with its matrices and running animations. Changes are made inside a transaction
 * (on one re-entrant lock that render also holds), so a frame never shows half of a change.
 * Lookups by name and group see only nodes attached under the root, and give fresh lists.
 */
public class Scene {

    /**
     * Re-entrant, so code inside runInTransaction can call lookups or submitAnimation on the same
     * thread without deadlock; startTransaction and commitTransaction must pair up on one thread,
     * as unlocking a lock the thread does not hold throws IllegalMonitorStateException.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final MatrixStack matrixStack = new MatrixStack();
    private final SceneNode rootSceneNode = new SceneNode(this);
    private final List<Animation> animations = new ArrayList<>();
    /**
     * Scene time starts here: start times and steps are in seconds since this instant, via
     * sceneSeconds.
     */
    private final long createdAtMillis = SystemClock.uptimeMillis();
    /**
     * Starts true so the first frame is drawn; commits, submissions and objects set it, and only
     * render clears it.
     */
    private boolean needsToBeRendered = true;

    /**
     * Draws the scene after advancing the animations to now. Called on the GL thread.
     */
    public void render() {
        List<Animation> finished;

        // Stepping and drawing share one hold, so a transaction on another thread cannot change
        // node values between a step and the draw.
        lock.lock();
        try {
            finished = advanceAnimations(sceneSeconds());

            // reset leaves only identity, so each node pushes its parent's product times its own
            // local matrix.
            matrixStack.reset();
            rootSceneNode.render(matrixStack);
            needsToBeRendered = false;
        } finally {
            lock.unlock();
        }

        // Outside the lock: what waits on an animation may start a transaction on another thread.
        for (Animation animation : finished) {
            animation.done();
        }
    }

    private float sceneSeconds() {
        // Example: 2500 ms after creation gives 2.5f; uptimeMillis does not count deep sleep.
        return (SystemClock.uptimeMillis() - createdAtMillis) / 1000.0f;
    }

    /**
     * Returns the animations removed this frame, either ended by a newer one on the same target
     * and property or having reached their end value. It loops over copies because it removes from
     * the list while iterating.
     */
    private List<Animation> advanceAnimations(float now) {
        List<Animation> finished = new ArrayList<>();

        // Animations due now start first: a new animation of a property ends the one running on it.
        for (Animation animation : new ArrayList<>(animations)) {
            // Waits until scene time reaches submit time plus delay; submitted at 3.0 with delay
            // 0.5, it starts on the first frame at or after 3.5.
            if (!animation.isStarted() && now >= animation.getStartTime()) {
                // Only started animations are ended here, so if two on one property fall due in
                // the same frame, the second to start ends the first.
                for (Animation running : new ArrayList<>(animations)) {
                    if (running.isStarted() && running.animatesSamePropertyAs(animation)) {
                        animations.remove(running);
                        finished.add(running);
                    }
                }
                // start reads the property now, so an end-only description goes on from wherever
                // an ended animation left the value.
                animation.start();
            }
        }

        for (Animation animation : new ArrayList<>(animations)) {
            // An animation that started this frame also steps this frame, so one with zero
            // duration sets its end value and finishes at once.
            if (animation.isStarted() && animation.step(now)) {
                animations.remove(animation);
                finished.add(animation);
            }
        }

        return finished;
    }

    public Animation submitAnimation(PropertyAnimationDesc description) {
        // Built before locking; the constructor finds the getter and setter by reflection and
        // throws IllegalArgumentException when they are absent, leaving the list untouched.
        Animation animation = new Animation(description, sceneSeconds());

        lock.lock();
        try {
            animations.add(animation);
            needsToBeRendered = true;
        } finally {
            lock.unlock();
        }

        return animation;
    }

    /**
     * Each description gets its own submit time, read one after another; the result keeps input
     * order.
     */
    public List<Animation> submitAnimations(List<? extends PropertyAnimationDesc> descriptions) {
        List<Animation> submitted = new ArrayList<>();
        for (PropertyAnimationDesc description : descriptions) {
            submitted.add(submitAnimation(description));
        }
        return submitted;
    }

    public void startTransaction() {
        lock.lock();
    }

    public void commitTransaction() {
        needsToBeRendered = true;
        lock.unlock();
    }

    /**
     * The finally commits even when the runnable throws, so the lock is released and the scene
     * marked dirty.
     */
    public void runInTransaction(Runnable runnable) {
        startTransaction();
        try {
            runnable.run();
        } finally {
            commitTransaction();
        }
    }

    /**
     * Searches depth first from the root, parent before children, in attach order; the first match
     * wins and null means none. Detached subtrees are not searched.
     */
    public SceneNode getSceneNodeByName(String name) {
        for (SceneNode node : attachedNodes()) {
            if (node.hasName(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Same node order, then each node's objects in the order they were added.
     */
    public SceneObject getSceneObjectByName(String name) {
        for (SceneObject sceneObject : attachedObjects()) {
            if (sceneObject.hasName(name)) {
                return sceneObject;
            }
        }
        return null;
    }

    public List<SceneNode> getSceneNodeGroupByName(String group) {
        List<SceneNode> nodes = new ArrayList<>();
        for (SceneNode node : attachedNodes()) {
            if (node.isInGroup(group)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Unchecked cast: a wrong T fails only where the caller reads an element.
     */
    @SuppressWarnings("unchecked")
    public <T extends SceneObject> List<T> getSceneObjectGroupByName(String group) {
        List<T> sceneObjects = new ArrayList<>();
        for (SceneObject sceneObject : attachedObjects()) {
            if (sceneObject.isInGroup(group)) {
                sceneObjects.add((T) sceneObject);
            }
        }
        return sceneObjects;
    }

    public int getSceneNodeCount() {
        // Includes the root, so a scene with no added nodes gives 1.
        return attachedNodes().size();
    }

    /**
     * The nearest intersectable, visible object that the ray (in eye space) meets. The ray is moved
     * into each node's space by the inverse of its model-view matrix.
     */
    public SceneObjectHit getFirstHitSceneObject(Ray ray) {
        lock.lock();
        try {
            // Starts from the view matrix as the viewport last wrote it.
            return firstHit(rootSceneNode, matrixStack.getViewMatrix(), ray, null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Depth first; keeps the hit with the smallest non-negative ray length, and on a tie the one
     * met first. A hidden node skips its whole subtree.
     */
    private SceneObjectHit firstHit(SceneNode node, float[] parentMatrix, Ray ray, SceneObjectHit best) {
        if (!node.isVisible()) {
            return best;
        }

        float[] modelView = new float[16];
        float[] inverse = new float[16];
        Matrix.multiplyMM(modelView, 0, parentMatrix, 0, node.getLocalMatrix(), 0);

        // A node whose model-view has no inverse (a zero scale, say) has its objects skipped,
        // while its children are still visited with the same product.
        if (!node.getSceneObjects().isEmpty() && Matrix.invertM(inverse, 0, modelView, 0)) {
            Ray localRay = ray.transformedBy(inverse);
            for (SceneObject sceneObject : node.getSceneObjects()) {
                if (!sceneObject.isVisible() || !sceneObject.isIntersectable()) {
                    continue;
                }
                SceneObjectHit hit = sceneObject.getRayIntersection(localRay);
                // Negative lengths lie behind the ray origin.
                if (hit != null && hit.getRayLength() >= 0 && (best == null || hit.getRayLength() < best.getRayLength())) {
                    best = hit;
                }
            }
        }

        for (SceneNode child : node.getChildren()) {
            // Children get this node's model-view as their parent matrix, so transforms build up
            // along the path.
            best = firstHit(child, modelView, ray, best);
        }
        return best;
    }

    /**
     * A snapshot list: later tree changes do not alter it, though the nodes are shared.
     */
    private List<SceneNode> attachedNodes() {
        List<SceneNode> nodes = new ArrayList<>();
        lock.lock();
        try {
            collectNodes(rootSceneNode, nodes);
        } finally {
            lock.unlock();
        }
        return nodes;
    }

    private void collectNodes(SceneNode node, List<SceneNode> nodes) {
        nodes.add(node);
        for (SceneNode child : node.getChildren()) {
            collectNodes(child, nodes);
        }
    }

    /**
     * Visibility is not checked, so objects of hidden nodes are included.
     */
    private List<SceneObject> attachedObjects() {
        List<SceneObject> sceneObjects = new ArrayList<>();
        for (SceneNode node : attachedNodes()) {
            sceneObjects.addAll(node.getSceneObjects());
        }
        return sceneObjects;
    }

    public MatrixStack getMatrixStack() {
        return matrixStack;
    }

    public SceneNode getRootSceneNode() {
        return rootSceneNode;
    }

    public void setNeedsToBeRendered(boolean needsToBeRendered) {
        this.needsToBeRendered = needsToBeRendered;
    }

    public boolean isNeedsToBeRendered() {
        return needsToBeRendered;
    }
}
