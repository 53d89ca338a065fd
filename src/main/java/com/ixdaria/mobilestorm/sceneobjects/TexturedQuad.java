package com.ixdaria.mobilestorm.sceneobjects;

import android.opengl.GLES20;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.R;
import com.ixdaria.mobilestorm.scenegraph.MatrixStack;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.mobilestorm.scenegraph.SceneObjectHit;
import com.ixdaria.mobilestorm.shaders.ShaderProgram;
import com.ixdaria.mobilestorm.shaders.ShaderProgramLoader;
import com.ixdaria.mobilestorm.util.GLUtils;
import com.ixdaria.mobilestorm.util.OpenGLAssetLoader;
import com.ixdaria.mobilestorm.util.OpenGLAssetManager;
import com.ixdaria.mobilestorm.util.Ray;
import com.ixdaria.mobilestorm.util.Texture;
import com.galroren.json.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TexturedQuad draws a Texture on a 3D quad. Width and Height are measured in world coordinates.
 *
 * The texture itself renders on +Z, and we can "fold" the quad in half on the width (rotate about
 * the Y axis) to support two-sided textures.
 *
 * The origin for the quad is at its center.
 */
public class TexturedQuad extends SceneObject implements OpenGLAssetLoader {
    private static final Logger logger = LoggerFactory.getLogger(TexturedQuad.class.getSimpleName());

    private static final int BytesPerFloat = 4;
    private static final int BufferPositionDataFloatCount = 2;
    private static final int BufferTextureCoordinateDataFloatCount = 2;
    /**
     * Each vertex holds 2 position and 2 texture floats, so the stride is 4 × 4 = 16 bytes.
     * BufferSize covers 4 vertices: 4 × 16 = 64 bytes.
     */
    private static final int BufferStride = (BufferPositionDataFloatCount + BufferTextureCoordinateDataFloatCount) * BytesPerFloat;
    private static final int BufferSize = BufferStride * 4;

    private ShaderProgram defaultShaderProgram;
    private ShaderProgram alphaTestShaderProgram;
    private boolean alphaTestOn;

    // Greater than 0 once a VBO has been generated for this quad, -1 otherwise
    private int vboHandle;

    private float width;
    private float height;
    private float textureScaleX;
    private float textureScaleY;
    private float opacity;
    private float colorR;
    private float colorG;
    private float colorB;

    private boolean needsVertexDataRefresh;

    protected Texture frontTexture;
    protected Texture backTexture;

    private OpenGLAssetManager openGLAssetManager;
    private ShaderProgramLoader shaderProgramLoader;
    private FloatBuffer vertexBuffer;

    public TexturedQuad() {
        super();

        DependencyInjector.requestInjection(this, OpenGLAssetManager.class);
        DependencyInjector.requestInjection(this, ShaderProgramLoader.class);

        // Direct buffer in native byte order, because glBufferData reads it outside the Java heap.
        this.vertexBuffer = ByteBuffer.allocateDirect(BufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();

        this.width = 1.0f;
        this.height = 1.0f;
        this.opacity = 1.0f;
        this.colorR = 1.0f;
        this.colorG = 1.0f;
        this.colorB = 1.0f;
        this.textureScaleX = 1.0f;
        this.textureScaleY = 1.0f;
        this.vboHandle = -1;
        this.alphaTestOn = false;
        // Starts true so the first render uploads vertex data and creates the VBO.
        this.needsVertexDataRefresh = true;

        // Uses shaderProgramLoader, and the next line uses openGLAssetManager, so the injection
        // requests above must come first.
        this.setupShaders();

        this.openGLAssetManager.registerAssetLoader(this);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Only a handle obtained from genBuffer is deleted; -1 means none exists.
            if (vboHandle > 0) {
                GLUtils.deleteBuffer(vboHandle);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void render(MatrixStack matrixStack) {
        // Zero opacity skips everything, including a pending vertex upload.
        if (this.opacity == 0.0) {
            return;
        }

        // Geometry changes from the setters are uploaded here, lazily, on the rendering thread.
        if (needsVertexDataRefresh) {
            this.refreshVertexData();
        }

        ShaderProgram shaderProgram = alphaTestOn ? alphaTestShaderProgram : defaultShaderProgram;

        // Attribute arrays are enabled only when this program becomes active. Switching between
        // the default and alpha-test programs enables them again.
        if (!shaderProgram.isActive()) {
            shaderProgram.activate();

            // Enable our two vertex information inputs
            GLES20.glEnableVertexAttribArray(shaderProgram.getAttributeIndicesByName().get("a_Position"));
            GLES20.glEnableVertexAttribArray(shaderProgram.getAttributeIndicesByName().get("a_TexCoordinate"));
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboHandle);

        // Pass in the data
        GLES20.glVertexAttribPointer(shaderProgram.getAttributeIndicesByName().get("a_Position"), BufferPositionDataFloatCount, GLES20.GL_FLOAT, false, BufferStride, 0);
        // Texture coordinates follow the two position floats, at byte offset 8 within each 16-byte
        // vertex.
        GLES20.glVertexAttribPointer(shaderProgram.getAttributeIndicesByName().get("a_TexCoordinate"), BufferTextureCoordinateDataFloatCount, GLES20.GL_FLOAT, false, BufferStride, BufferPositionDataFloatCount * BytesPerFloat);

        // Write in color and opacity data
        shaderProgram.setUniformVector4Variable("u_Color", this.colorR, this.colorG, this.colorB, this.opacity);

        // Handle our Texture for the front of the quad
        shaderProgram.setUniformIntegerVariable("u_Texture", 0);
        // frontTexture must be non-null here. The sampler value 0 matches the GL_TEXTURE0 unit
        // activated in renderTexture.
        this.renderTexture(shaderProgram, this.frontTexture, matrixStack);

        // Render the back Texture, if we have one
        if (this.backTexture != null) {
            // Rotate our ModelMatrix 180 degrees
            matrixStack.pushRotationModelMatrix(180.0f, 0.0f, 1.0f, 0.0f);

            // Render the back Texture on the rotated quad
            this.renderTexture(shaderProgram, this.backTexture, matrixStack);

            // Pop away this matrix transform
            matrixStack.popModelMatrix();
        }

        // Unbind the buffer
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public SceneObjectHit getRayIntersection(Ray ray) {
        if (!this.intersectable) {
            // If this quad is not intersectable, there's nothing to do here.
            return null;
        }

        // No intersection if the ray runs parallel to the quad's plane
        if (ray.getDirectionZ() == 0) {
            return null;
        }

        float x;
        float y;

        // rayLength is the scalar distance along the ray vector where the intersection occurs
        float rayLength = -1.0f * ray.getOriginZ() / ray.getDirectionZ();

        // No intersection if the quad's plane lies behind the ray origin
        if (rayLength < 0.0f) {
            return null;
        }

        // The quad lies in the z = 0 plane of the ray's coordinates. Example: origin z 10 and
        // direction z -2 give rayLength 5.
        x = ray.getOriginX() + ray.getDirectionX() * rayLength;
        y = ray.getOriginY() + ray.getDirectionY() * rayLength;

        // Our quad lies within the z = 0 plane, centered at the origin, extending half the width/height on either side.
        if ((x < (-1.0f * this.width / 2.0f)) || (x > (this.width / 2.0f))) {
            return null;
        }

        // Both bounds checks are inclusive, so a point exactly on an edge counts as a hit.
        if ((y < (-1.0f * this.height / 2.0f)) || (y > (this.height / 2.0f))) {
            return null;
        }

        SceneObjectHit hit = new SceneObjectHit();
        hit.setSceneObject(this);
        hit.setX(x);
        hit.setY(y);
        // z should theoretically just be 0, but running the same calculation for z to be consistent for now
        hit.setZ(ray.getOriginZ() + ray.getDirectionZ() * rayLength);
        hit.setRayLength(rayLength);

        return hit;
    }

    @Override
    public void reloadOpenGLAssets() {
        // We need to generate a new buffer for use for our vertexes
        this.vboHandle = -1;
        // Dropping the handle makes refreshVertexData generate a fresh buffer. The upload happens
        // immediately, so this needs a current GL context.
        this.refreshVertexData();
    }

    private void setupShaders() {
        int vertexShaderResourceId = R.raw.textured_quad_vertex;

        if (AndroidUtils.isDebugBuild()) {
            // Debug builds use a vertex shader variant with explicit precision; both programs
            // share it.
            vertexShaderResourceId = R.raw.textured_quad_vertex_explicit_precision;
        }

        // Set up our shaders
        this.defaultShaderProgram = this.shaderProgramLoader.loadShaderProgram("TexturedQuad",
                vertexShaderResourceId,
                R.raw.textured_quad_fragment,
                new String[]{"a_Position", "a_TexCoordinate"});

        // These attribute names must match the ones looked up in render.
        this.alphaTestShaderProgram = this.shaderProgramLoader.loadShaderProgram("TexturedQuadWithAlphaTest",
                vertexShaderResourceId,
                R.raw.textured_quad_alpha_test_fragment,
                new String[]{"a_Position", "a_TexCoordinate"});
     }

    private void renderTexture(ShaderProgram shaderProgram, Texture texture, MatrixStack matrixStack) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());

        // Scales above 1 push texture coordinates past 1.0, so REPEAT tiles the image. Otherwise
        // CLAMP_TO_EDGE keeps edge texels from bleeding in from the opposite side. These
        // parameters are stored on the texture object, so they stay in effect for every quad
        // sharing it until set again.
        if ((this.textureScaleX > 1.0f) || (this.textureScaleY > 1.0f)) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        // Write the model view projection matrix
        shaderProgram.setUniformMatrixVariable("u_MVPMatrix", matrixStack.getModelViewProjectionMatrix());

        // Render the four vertices in our VBO
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Vertex order bottom-left, bottom-right, top-left, top-right forms the two triangles of the
     * GL_TRIANGLE_STRIP drawn in renderTexture. v is 0 on the top edge and textureScaleY on the
     * bottom, so an image's first row appears at the top. Example: width 2 and height 1 give x of
     * plus or minus 1 and y of plus or minus 0.5.
     */
    private void refreshVertexData() {
        // Generate buffer for this object's vertices using the object's width and height.
        final float vertexBufferData[] = {
                // X, Y, Texture Coordinates
                (this.width / -2.0f), (this.height / -2.0f), 0.0f, this.textureScaleY,
                (this.width / 2.0f), (this.height / -2.0f), this.textureScaleX, this.textureScaleY,
                (this.width / -2.0f), (this.height / 2.0f), 0.0f, 0.0f,
                (this.width / 2.0f), (this.height / 2.0f), this.textureScaleX, 0.0f,
        };

        // And write our vertexes into our ByteBuffer for pass-in
        vertexBuffer.position(0);
        // Rewinding after put makes glBufferData read from the first float.
        vertexBuffer.put(vertexBufferData).position(0);

        // Allocate a new Buffer if necessary
        if (vboHandle == -1) {
            // The handle is -1 initially and after each reload, so a buffer is generated only
            // then.
            this.vboHandle = GLUtils.genBuffer();
        }

        // Bind to this Buffer again
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboHandle);

        // Pass our data in
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * BytesPerFloat, vertexBuffer, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        this.needsVertexDataRefresh = false;
    }

    public void setOpenGLAssetManager(final OpenGLAssetManager openGLAssetManager) {
        this.openGLAssetManager = openGLAssetManager;
    }

    public void setShaderProgramLoader(final ShaderProgramLoader shaderProgramLoader) {
        this.shaderProgramLoader = shaderProgramLoader;
    }

    /**
     * Sets the Texture for the "front" of this quad, the side rendered on +Z.
     */
    public void setFrontTexture(Texture frontTexture) {
        this.frontTexture = frontTexture;

        this.setNeedsToBeRendered();
    }

    /**
     * Sets the Texture for the "back" of this quad, rendered on the quad rotated 180 degrees about the Y axis.
     */
    public void setBackTexture(Texture backTexture) {
        this.backTexture = backTexture;

        this.setNeedsToBeRendered();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        this.needsVertexDataRefresh = true;
        this.setNeedsToBeRendered();
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        this.needsVertexDataRefresh = true;
        this.setNeedsToBeRendered();
    }

    public float getTextureScaleX() {
        return textureScaleX;
    }

    public void setTextureScaleX(float textureScaleX) {
        this.textureScaleX = textureScaleX;
        this.needsVertexDataRefresh = true;
        this.setNeedsToBeRendered();
    }

    public float getTextureScaleY() {
        return textureScaleY;
    }

    public void setTextureScaleY(float textureScaleY) {
        this.textureScaleY = textureScaleY;
        this.needsVertexDataRefresh = true;
        this.setNeedsToBeRendered();
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        this.setNeedsToBeRendered();
    }

    public float getColorR() {
        return colorR;
    }

    public void setColorR(float colorR) {
        this.colorR = colorR;
        this.setNeedsToBeRendered();
    }

    public float getColorG() {
        return colorG;
    }

    public void setColorG(float colorG) {
        this.colorG = colorG;
        this.setNeedsToBeRendered();
    }

    public float getColorB() {
        return colorB;
    }

    public void setColorB(float colorB) {
        this.colorB = colorB;
        this.setNeedsToBeRendered();
    }

    public boolean isAlphaTestOn() {
        return alphaTestOn;
    }

    public void setAlphaTestOn(boolean alphaTestOn) {
        this.alphaTestOn = alphaTestOn;
        this.setNeedsToBeRendered();
    }

    /**
     * Switches the program without flagging a re-render; the change shows on the next render
     * triggered elsewhere.
     */
    protected void setAlphaTestOnWithoutRender(boolean alphaTestOn) {
        this.alphaTestOn = alphaTestOn;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();

        // Only values that differ from the constructor defaults are written.
        if ((this.width != 1.0f) || (this.height != 1.0f)) {
            json.put("dimensions", String.format("(%.2f,%.2f)", this.width, this.height));
        }

        if ((this.colorR != 1.0f) || (this.colorG != 1.0f) || (this.colorB != 1.0f)) {
            json.put("color", String.format("(%.2f,%.2f,%.2f)", this.colorR, this.colorG, this.colorB));
        }

        if ((this.textureScaleX != 1.0f) || (this.textureScaleY != 1.0f)) {
            json.put("textureScales", String.format("(%.1f,%.1f)", this.textureScaleX, this.textureScaleY));
        }

        return json;
    }
}
