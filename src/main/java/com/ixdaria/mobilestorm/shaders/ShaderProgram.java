/*
 * Wraps one GL program. The constructor only records the sources and attribute indices, and
 * activate builds the program on first use, calls glUseProgram and records itself in a static
 * field shared by every instance. Uniform setters look up locations lazily and cache them by name;
 * invalidate clears the handle and cache so the next activate rebuilds in the current context.
 * Every GL call here needs the thread holding the context.
 */
package com.ixdaria.mobilestorm.shaders;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A vertex and fragment shader pair, compiled and linked on the GL thread when first activated (and
 * again after invalidate, for a new context). Attributes are bound to their index in the given
 * order before linking.
 */
public class ShaderProgram {

    private static final Logger logger = LoggerFactory.getLogger("ShaderProgram");

    // The program in use on the GL thread.
    private static ShaderProgram activeProgram;

    private final String name;
    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    /**
     * An attribute name given twice keeps its last index.
     */
    private final Map<String, Integer> attributeIndicesByName = new HashMap<>();
    /**
     * Caches glGetUniformLocation results, -1 included; cleared by invalidate because locations
     * belong to one linked program.
     */
    private final Map<String, Integer> uniformLocationsByName = new HashMap<>();
    /**
     * 0 means not built, and activate builds whenever it sees 0.
     */
    private int programHandle;

    public ShaderProgram(String name, String vertexShaderSource, String fragmentShaderSource, String[] attributes) {
        this.name = name;
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;

        for (int i = 0; i < attributes.length; i++) {
            // Example: {"aPosition", "aColor"} gives indices 0 and 1.
            attributeIndicesByName.put(attributes[i], i);
        }
    }

    public boolean isActive() {
        // False after invalidate, even if this program was the last one used.
        return activeProgram == this && programHandle != 0;
    }

    public void activate() {
        if (programHandle == 0) {
            build();
        }
        GLES20.glUseProgram(programHandle);
        activeProgram = this;
    }

    /**
     * Forgets the program, which a lost context took with it.
     */
    public void invalidate() {
        programHandle = 0;
        uniformLocationsByName.clear();
        if (activeProgram == this) {
            activeProgram = null;
        }
    }

    public Map<String, Integer> getAttributeIndicesByName() {
        return attributeIndicesByName;
    }

    /**
     * glUniform writes to the program in use, so activate must come first.
     */
    public void setUniformVector4Variable(String variable, float x, float y, float z, float w) {
        GLES20.glUniform4f(uniformLocation(variable), x, y, z, w);
    }

    public void setUniformIntegerVariable(String variable, int value) {
        GLES20.glUniform1i(uniformLocation(variable), value);
    }

    public void setUniformMatrixVariable(String variable, float[] matrix) {
        GLES20.glUniformMatrix4fv(uniformLocation(variable), 1, false, matrix, 0);
    }

    private int uniformLocation(String variable) {
        Integer location = uniformLocationsByName.get(variable);
        // Only the first lookup for a name queries GL; later ones read the map.
        if (location == null) {
            location = GLES20.glGetUniformLocation(programHandle, variable);
            uniformLocationsByName.put(variable, location);
        }
        return location;
    }

    private void build() {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        // Bindings must come before glLinkProgram to take effect.
        for (Map.Entry<String, Integer> attribute : attributeIndicesByName.entrySet()) {
            GLES20.glBindAttribLocation(programHandle, attribute.getValue(), attribute.getKey());
        }
        GLES20.glLinkProgram(programHandle);

        int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        // A status of 0 is GL_FALSE, meaning the link failed.
        if (status[0] == 0) {
            logger.error("Shader program {} did not link: {}", name, GLES20.glGetProgramInfoLog(programHandle));
        }
    }

    /**
     * Returns the shader handle after checking compile status, logging the info log on failure.
     */
    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            logger.error("Shader of program {} did not compile: {}", name, GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
