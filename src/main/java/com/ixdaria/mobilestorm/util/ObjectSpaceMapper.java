package com.ixdaria.mobilestorm.util;

import android.content.Context;
import android.opengl.Matrix;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.rendering.Viewport;

/**
 * Maps points of a node's space to the screen of the main viewport ("MainViewport"), in dp from the
 * top left corner.
 */
public class ObjectSpaceMapper {

    private Viewport mainViewport;
    private Context context;

    public ObjectSpaceMapper() {
        DependencyInjector.registerObject(this, "ObjectSpaceMapper");
        DependencyInjector.requestInjection(this, "MainViewport", "mainViewport");
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
    }

    /**
     * @param point a point in the node's space
     * @param modelViewMatrix the node's model-view matrix
     */
    public Float2 screenPointDp(Float3 point, float[] modelViewMatrix) {
        float[] eye = new float[4];
        float[] clip = new float[4];
        Matrix.multiplyMV(eye, 0, modelViewMatrix, 0, new float[]{point.getX(), point.getY(), point.getZ(), 1.0f}, 0);
        Matrix.multiplyMV(clip, 0, mainViewport.getScene().getMatrixStack().getProjectionMatrix(), 0, eye, 0);

        float density = context.getResources().getDisplayMetrics().density;
        float x = (clip[0] / clip[3] + 1.0f) / 2.0f * mainViewport.getPixelWidth();
        float y = (1.0f - clip[1] / clip[3]) / 2.0f * mainViewport.getPixelHeight();

        return new Float2(x / density, y / density);
    }

    public void setMainViewport(Viewport mainViewport) {
        this.mainViewport = mainViewport;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
