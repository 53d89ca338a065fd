/*
 * Keeps interleaved vertex data in a direct, native-order float buffer and draws it as plain
 * triangles with the shared "TexturedQuad" program. The program is fetched by the setter that
 * injection calls during construction. render activates the program only when it is not already
 * active and points both attributes into the same buffer with a 20-byte stride. It then binds the
 * texture to unit 0 and sets a white colour and the stack's model-view-projection matrix.
 */
package com.ixdaria.mobilestorm.util.wavefront;

import android.opengl.GLES20;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.R;
import com.ixdaria.mobilestorm.scenegraph.MatrixStack;
import com.ixdaria.mobilestorm.scenegraph.SceneObject;
import com.ixdaria.mobilestorm.shaders.ShaderProgram;
import com.ixdaria.mobilestorm.shaders.ShaderProgramLoader;
import com.ixdaria.mobilestorm.util.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A triangle mesh read from a Wavefront file, drawn with the textured quad shaders: per vertex a
 * position (x, y, z) and a texture coordinate (u, v).
 */
public class Model extends SceneObject {

    /**
     * Each vertex is three position floats followed by two texture coordinate floats, the layout
     * ModelLoader writes.
     */
    private static final int FloatsPerVertex = 5;

    private final FloatBuffer vertices;
    private final int vertexCount;
    private Texture texture;
    private ShaderProgram shaderProgram;

    public Model(float[] vertexData) {
        DependencyInjector.requestInjection(this, "ShaderProgramLoader", "shaderProgramLoader");

        // Integer division drops trailing floats that don't make a whole vertex; for example, 17
        // floats give 3 vertices.
        vertexCount = vertexData.length / FloatsPerVertex;
        // The buffer is direct and in native order so GL can read it straight from client memory.
        vertices = ByteBuffer.allocateDirect(vertexData.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(vertexData).position(0);
    }

    public void setShaderProgramLoader(ShaderProgramLoader shaderProgramLoader) {
        shaderProgram = shaderProgramLoader.loadShaderProgram("TexturedQuad", R.raw.textured_quad_vertex,
                R.raw.textured_quad_fragment, new String[]{"a_Position", "a_TexCoordinate"});
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
        setNeedsToBeRendered();
    }

    @Override
    public void render(MatrixStack matrixStack) {
        if (!shaderProgram.isActive()) {
            shaderProgram.activate();
            GLES20.glEnableVertexAttribArray(shaderProgram.getAttributeIndicesByName().get("a_Position"));
            GLES20.glEnableVertexAttribArray(shaderProgram.getAttributeIndicesByName().get("a_TexCoordinate"));
        }

        // Unbinding the array buffer makes the pointer calls below read from the client-side
        // buffer instead of taking offsets into a bound buffer object.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        vertices.position(0);
        GLES20.glVertexAttribPointer(shaderProgram.getAttributeIndicesByName().get("a_Position"), 3, GLES20.GL_FLOAT, false, FloatsPerVertex * Float.BYTES, vertices);
        // The texture coordinates start after x, y and z, three floats into each 20-byte vertex.
        vertices.position(3);
        GLES20.glVertexAttribPointer(shaderProgram.getAttributeIndicesByName().get("a_TexCoordinate"), 2, GLES20.GL_FLOAT, false, FloatsPerVertex * Float.BYTES, vertices);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // With no texture set, 0 is bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture == null ? 0 : texture.getId());
        shaderProgram.setUniformIntegerVariable("u_Texture", 0);
        shaderProgram.setUniformVector4Variable("u_Color", 1.0f, 1.0f, 1.0f, 1.0f);
        shaderProgram.setUniformMatrixVariable("u_MVPMatrix", matrixStack.getModelViewProjectionMatrix());

        // The count is in vertices, three per triangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
