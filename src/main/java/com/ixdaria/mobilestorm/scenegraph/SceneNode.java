/*
 * Holds one node's transform values, its objects, children, names and groups. Mutators change
 * fields only; getLocalMatrix builds a new matrix from them on each call, and getModelMatrix
 * multiplies up the parent chain. render pushes the local matrix, draws visible objects, recurses
 * into children and pops, so the stack ends as it began. attach and detach keep both sides of the
 * parent link in step, as addSceneObject and removeSceneObject do for an object's node.
 */
package com.ixdaria.mobilestorm.scenegraph;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of the scene graph: a transform (translation, then roll about Z, yaw about Y, pitch about X,
 * then scale: T * Rz * Ry * Rx * S), the objects drawn with it and its children. Angles are in
 * degrees. A hidden node hides its objects and its children.
 */
public class SceneNode {

    /**
     * Fixed at construction; createChild passes it on, and getModelViewMatrix reads its view
     * matrix.
     */
    private final Scene scene;
    /**
     * Null for the root and for detached nodes.
     */
    private SceneNode parent;
    private final List<SceneNode> children = new ArrayList<>();
    private final List<SceneObject> sceneObjects = new ArrayList<>();
    /**
     * Sets, so adding a name or group twice has no effect; insertion order shows in toString.
     */
    private final Set<String> names = new LinkedHashSet<>();
    private final Set<String> groups = new LinkedHashSet<>();

    private float xPos;
    private float yPos;
    private float zPos;
    private float pitchAngle;
    private float rollAngle;
    private float yawAngle;
    /**
     * Scales start at 1, so a new node's local matrix is identity.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float scaleZ = 1.0f;
    private boolean visible = true;

    /**
     * Package-private: Scene makes the root, and createChild makes the rest.
     */
    SceneNode(Scene scene) {
        this.scene = scene;
    }

    public SceneNode createChild() {
        SceneNode child = new SceneNode(scene);
        attach(child);
        return child;
    }

    /**
     * Makes node a child of this one, taking it from its former parent.
     */
    public void attach(SceneNode node) {
        // Removing from the former parent keeps a node in one children list, so it is drawn once;
        // re-attaching to the same parent moves it to the end of the draw order.
        if (node.parent != null) {
            node.parent.children.remove(node);
        }
        node.parent = this;
        children.add(node);
    }

    public void detach(SceneNode node) {
        // Does nothing unless node is a direct child; a detached node keeps its subtree, but Scene
        // no longer draws or finds it.
        if (children.remove(node)) {
            node.parent = null;
        }
    }

    public SceneNode getParent() {
        return parent;
    }

    /**
     * The live list; changing it directly skips the parent links that attach keeps.
     */
    public List<SceneNode> getChildren() {
        return children;
    }

    public void addSceneObject(SceneObject sceneObject) {
        // An object stays on one node; re-adding to the same node moves it to the end.
        if (sceneObject.getSceneNode() != null) {
            sceneObject.getSceneNode().removeSceneObject(sceneObject);
        }
        sceneObjects.add(sceneObject);
        sceneObject.setSceneNode(this);
        // Called after setSceneNode so the hook sees its new node.
        sceneObject.addedToSceneNode();
    }

    public void removeSceneObject(SceneObject sceneObject) {
        // Clears the link only if the object was on this node.
        if (sceneObjects.remove(sceneObject)) {
            sceneObject.setSceneNode(null);
        }
    }

    public SceneObject getSceneObject(int index) {
        return sceneObjects.get(index);
    }

    public List<SceneObject> getSceneObjects() {
        return sceneObjects;
    }

    public void addName(String name) {
        names.add(name);
    }

    public boolean hasName(String name) {
        return names.contains(name);
    }

    public void addToGroup(String group) {
        groups.add(group);
    }

    public void removeFromGroup(String group) {
        groups.remove(group);
    }

    public boolean isInGroup(String group) {
        return groups.contains(group);
    }

    /**
     * Adds to the position, while translateTo replaces it; pitch, roll and yaw likewise add
     * degrees without wrapping.
     */
    public void translate(float x, float y, float z) {
        xPos += x;
        yPos += y;
        zPos += z;
    }

    public void translateTo(float x, float y, float z) {
        xPos = x;
        yPos = y;
        zPos = z;
    }

    public void pitch(float angle) {
        pitchAngle += angle;
    }

    public void roll(float angle) {
        rollAngle += angle;
    }

    public void yaw(float angle) {
        yawAngle += angle;
    }

    public void resetRotation() {
        pitchAngle = 0;
        rollAngle = 0;
        yawAngle = 0;
    }

    public void scale(float scale) {
        scale(scale, scale, scale);
    }

    public void scale(float x, float y, float z) {
        // Multiplies: scale(2) twice gives 4 on each axis.
        scaleX *= x;
        scaleY *= y;
        scaleZ *= z;
    }

    /**
     * This node's transform in its parent's space.
     */
    public float[] getLocalMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Each call post-multiplies, giving T*Rz*Ry*Rx*S, so a vertex is scaled first and moved
        // last; with scale 2 and xPos 1, point (1,0,0) maps to (3,0,0).
        Matrix.translateM(matrix, 0, xPos, yPos, zPos);
        Matrix.rotateM(matrix, 0, rollAngle, 0, 0, 1);
        Matrix.rotateM(matrix, 0, yawAngle, 0, 1, 0);
        Matrix.rotateM(matrix, 0, pitchAngle, 1, 0, 0);
        Matrix.scaleM(matrix, 0, scaleX, scaleY, scaleZ);
        return matrix;
    }

    /**
     * This node's transform in the space of the root.
     */
    public float[] getModelMatrix() {
        // Recomputed on every call by recursion, one multiply per ancestor; the topmost node
        // contributes only its own local matrix.
        if (parent == null) {
            return getLocalMatrix();
        }
        float[] matrix = new float[16];
        Matrix.multiplyMM(matrix, 0, parent.getModelMatrix(), 0, getLocalMatrix(), 0);
        return matrix;
    }

    /**
     * This node's transform into eye space, from the current node values; it needs no rendering.
     */
    public float[] getModelViewMatrix() {
        float[] matrix = new float[16];
        Matrix.multiplyMM(matrix, 0, scene.getMatrixStack().getViewMatrix(), 0, getModelMatrix(), 0);
        return matrix;
    }

    void render(MatrixStack matrixStack) {
        // Returns before pushing, so no pop is needed and children stay hidden too.
        if (!visible) {
            return;
        }

        matrixStack.pushModelMatrix(getLocalMatrix());
        // Copies let an object's render add or remove objects or children without a
        // ConcurrentModificationException.
        for (SceneObject sceneObject : new ArrayList<>(sceneObjects)) {
            if (sceneObject.isVisible()) {
                sceneObject.render(matrixStack);
            }
        }
        for (SceneNode child : new ArrayList<>(children)) {
            child.render(matrixStack);
        }
        // Restores the parent's matrix before the next sibling draws.
        matrixStack.popModelMatrix();
    }

    /**
     * Accessor names such as getxPos keep a lower-case letter after get and set, matching
     * Animation's lookup for property "xPos".
     */
    public float getxPos() {
        return xPos;
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public float getyPos() {
        return yPos;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }

    public float getzPos() {
        return zPos;
    }

    public void setzPos(float zPos) {
        this.zPos = zPos;
    }

    public float getPitchAngle() {
        return pitchAngle;
    }

    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public float getRollAngle() {
        return rollAngle;
    }

    public void setRollAngle(float rollAngle) {
        this.rollAngle = rollAngle;
    }

    public float getYawAngle() {
        return yawAngle;
    }

    public void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return String.format("SceneNode(%s, pos (%.3f,%.3f,%.3f), pitch %.1f, roll %.1f, yaw %.1f)",
                names, xPos, yPos, zPos, pitchAngle, rollAngle, yawAngle);
    }
}
