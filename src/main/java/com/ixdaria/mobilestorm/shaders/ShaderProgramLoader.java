package com.ixdaria.mobilestorm.shaders;

import android.content.Context;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.OpenGLAssetLoader;
import com.ixdaria.mobilestorm.util.OpenGLAssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Makes shader programs from raw resources, one per name. The programs are built on the GL thread
 * when first used, and again after a new context.
 */
public class ShaderProgramLoader implements OpenGLAssetLoader {

    private final Map<String, ShaderProgram> programsByName = new HashMap<>();
    private Context context;
    private OpenGLAssetManager openGLAssetManager;

    public ShaderProgramLoader() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, OpenGLAssetManager.class);

        openGLAssetManager.registerAssetLoader(this);
    }

    public synchronized ShaderProgram loadShaderProgram(String name, int vertexShaderResourceId, int fragmentShaderResourceId, String[] attributes) {
        ShaderProgram program = programsByName.get(name);
        if (program == null) {
            program = new ShaderProgram(name, readRawResource(vertexShaderResourceId), readRawResource(fragmentShaderResourceId), attributes);
            programsByName.put(name, program);
        }
        return program;
    }

    @Override
    public synchronized void reloadOpenGLAssets() {
        for (ShaderProgram program : programsByName.values()) {
            program.invalidate();
        }
    }

    private String readRawResource(int resourceId) {
        try (InputStream stream = context.getResources().openRawResource(resourceId)) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Shader resource " + resourceId + " could not be read", e);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOpenGLAssetManager(OpenGLAssetManager openGLAssetManager) {
        this.openGLAssetManager = openGLAssetManager;
    }
}
