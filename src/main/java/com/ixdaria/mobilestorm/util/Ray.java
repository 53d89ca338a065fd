package com.ixdaria.mobilestorm.util;

import android.opengl.Matrix;

/**
 * A ray from an origin along a direction. A new ray starts at the origin (the camera) and points
 * down -Z.
 */
public class Ray {

    private float originX;
    private float originY;
    private float originZ;
    private float directionX;
    private float directionY;
    private float directionZ = -1.0f;

    /**
     * The same ray in the space that matrix maps from: the origin as a point, the direction as a
     * vector. The direction keeps its scale, so a ray length along the result is the same as along
     * this ray.
     */
    public Ray transformedBy(float[] matrix) {
        float[] origin = new float[4];
        float[] direction = new float[4];
        Matrix.multiplyMV(origin, 0, matrix, 0, new float[]{originX, originY, originZ, 1.0f}, 0);
        Matrix.multiplyMV(direction, 0, matrix, 0, new float[]{directionX, directionY, directionZ, 0.0f}, 0);

        Ray ray = new Ray();
        ray.originX = origin[0];
        ray.originY = origin[1];
        ray.originZ = origin[2];
        ray.directionX = direction[0];
        ray.directionY = direction[1];
        ray.directionZ = direction[2];
        return ray;
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public float getOriginZ() {
        return originZ;
    }

    public void setOriginZ(float originZ) {
        this.originZ = originZ;
    }

    public float getDirectionX() {
        return directionX;
    }

    public void setDirectionX(float directionX) {
        this.directionX = directionX;
    }

    public float getDirectionY() {
        return directionY;
    }

    public void setDirectionY(float directionY) {
        this.directionY = directionY;
    }

    public float getDirectionZ() {
        return directionZ;
    }

    public void setDirectionZ(float directionZ) {
        this.directionZ = directionZ;
    }

    @Override
    public String toString() {
        return String.format("Ray((%.3f,%.3f,%.3f) -> (%.3f,%.3f,%.3f))", originX, originY, originZ, directionX, directionY, directionZ);
    }
}
