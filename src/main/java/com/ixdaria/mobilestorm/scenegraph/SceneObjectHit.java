package com.ixdaria.mobilestorm.scenegraph;

/**
 * Where a ray meets a scene object: the point in the object's space and how far along the ray.
 */
public class SceneObjectHit {

    private SceneObject sceneObject;
    private float x;
    private float y;
    private float z;
    private float rayLength;

    public SceneObject getSceneObject() {
        return sceneObject;
    }

    public void setSceneObject(SceneObject sceneObject) {
        this.sceneObject = sceneObject;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public float getRayLength() {
        return rayLength;
    }

    public void setRayLength(float rayLength) {
        this.rayLength = rayLength;
    }
}
