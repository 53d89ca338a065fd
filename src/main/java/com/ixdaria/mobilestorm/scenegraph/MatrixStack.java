package com.ixdaria.mobilestorm.scenegraph;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The projection and view matrices (the arrays themselves, which the viewport writes into) and a
 * stack of model matrices, each the product of those below it. All start as identity.
 */
public class MatrixStack {

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final List<float[]> modelMatrices = new ArrayList<>();

    public MatrixStack() {
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        reset();
    }

    /**
     * Drops every pushed model matrix, leaving identity.
     */
    public void reset() {
        modelMatrices.clear();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        modelMatrices.add(identity);
    }

    /**
     * Pushes the current model matrix times the given one.
     */
    public void pushModelMatrix(float[] matrix) {
        float[] product = new float[16];
        Matrix.multiplyMM(product, 0, getModelMatrix(), 0, matrix, 0);
        modelMatrices.add(product);
    }

    public void pushRotationModelMatrix(float angle, float x, float y, float z) {
        float[] rotation = new float[16];
        Matrix.setRotateM(rotation, 0, angle, x, y, z);
        pushModelMatrix(rotation);
    }

    public void popModelMatrix() {
        modelMatrices.remove(modelMatrices.size() - 1);
    }

    public float[] getModelMatrix() {
        return modelMatrices.get(modelMatrices.size() - 1);
    }

    public float[] getModelViewMatrix() {
        float[] modelView = new float[16];
        Matrix.multiplyMM(modelView, 0, viewMatrix, 0, getModelMatrix(), 0);
        return modelView;
    }

    public float[] getModelViewProjectionMatrix() {
        float[] modelViewProjection = new float[16];
        Matrix.multiplyMM(modelViewProjection, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        return modelViewProjection;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }
}
