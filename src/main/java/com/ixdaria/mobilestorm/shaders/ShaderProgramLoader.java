/*
 * Caches one ShaderProgram per name and reads the vertex and fragment source text from raw
 * resources only the first time a name is asked for. Any later request with the same name returns
 * the cached program and ignores the resource ids and attributes it passes. The context and asset
 * manager come in through the setters during injection. The loader registers with the asset
 * manager, so after a new GL context every cached program is invalidated and kept under its name.
 */
package com.ixdaria.mobilestorm.shaders;

import android.content.Context;

import com.ixdaria.android.util.RawResourceReader;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.util.OpenGLAssetLoader;
import com.ixdaria.mobilestorm.util.OpenGLAssetManager;

import java.util.HashMap;
import java.util.Map;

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

        // This works only if requestInjection above has already called setOpenGLAssetManager;
        // otherwise the field is still null here.
        openGLAssetManager.registerAssetLoader(this);
    }

    /**
     * Locking on the loader means two threads asking for the same new name get one program, not
     * two built over each other in the HashMap.
     */
    public synchronized ShaderProgram loadShaderProgram(String name, int vertexShaderResourceId, int fragmentShaderResourceId, String[] attributes) {
        ShaderProgram program = programsByName.get(name);
        if (program == null) {
            program = new ShaderProgram(name, RawResourceReader.readTextFileFromRawResource(context, vertexShaderResourceId),
                    RawResourceReader.readTextFileFromRawResource(context, fragmentShaderResourceId), attributes);
            programsByName.put(name, program);
        }
        return program;
    }

    @Override
    public synchronized void reloadOpenGLAssets() {
        for (ShaderProgram program : programsByName.values()) {
            // Programs stay in the map as the same objects, so holders such as Model keep a usable
            // reference across the context change.
            program.invalidate();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOpenGLAssetManager(OpenGLAssetManager openGLAssetManager) {
        this.openGLAssetManager = openGLAssetManager;
    }
}
