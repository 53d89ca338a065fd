package com.ixdaria.mobilestorm.scenegraph;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.Ray;
import com.galroren.json.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Something drawn at a scene node. Names and groups find it through the Scene while its node is
 * attached under the root.
 */
public abstract class SceneObject {

    protected Scene scene;
    protected SceneNode sceneNode;
    protected boolean intersectable;
    protected Set<String> names;
    protected Set<String> groups;
    private boolean visible;

    public SceneObject() {
        DependencyInjector.requestInjection(this, Scene.class);

        this.intersectable = true;
        this.visible = true;
        this.names = new LinkedHashSet<>();
        this.groups = new LinkedHashSet<>();
    }

    /**
     * Draws the object with the matrices of its node on top of the stack. Called on the GL thread.
     */
    public abstract void render(MatrixStack matrixStack);

    /**
     * The hit of a ray given in this object's space, or null.
     */
    public SceneObjectHit getRayIntersection(Ray ray) {
        return null;
    }

    /**
     * Called once the object is on its node; sceneNode is set.
     */
    public void addedToSceneNode() {
        setNeedsToBeRendered();
    }

    public void setNeedsToBeRendered() {
        if (scene != null) {
            scene.setNeedsToBeRendered(true);
        }
    }

    public SceneNode getSceneNode() {
        return sceneNode;
    }

    void setSceneNode(SceneNode sceneNode) {
        this.sceneNode = sceneNode;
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

    public boolean isIntersectable() {
        return intersectable;
    }

    public void setIntersectable(boolean intersectable) {
        this.intersectable = intersectable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setNeedsToBeRendered();
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.put("class", getClass().getSimpleName());
        if (!names.isEmpty()) {
            json.put("names", String.join(",", names));
        }
        if (!groups.isEmpty()) {
            json.put("groups", String.join(",", groups));
        }
        return json;
    }
}
