/*
 * Parses an .obj asset line by line, collecting positions and texture coordinates in file order.
 * For each face it appends fully expanded vertices, so every triangle carries its own copy of x,
 * y, z, u and v and no index buffer is needed. Faces point back to earlier lines by 1-based index,
 * so the v and vt lines a face uses must come before it. The flat float list becomes a Model in
 * its five-float layout.
 */
package com.ixdaria.mobilestorm.util.wavefront;

import android.content.Context;

import com.ixdaria.dependencies.DependencyInjector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads Wavefront (.obj) models from the assets: "v" positions, "vt" texture coordinates and "f"
 * faces, which are split into triangles.
 */
public class ModelLoader {

    private Context context;

    public ModelLoader() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
    }

    public Model load(String assetPath) {
        List<float[]> positions = new ArrayList<>();
        List<float[]> textureCoordinates = new ArrayList<>();
        List<Float> vertexData = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // A blank line splits to one empty part and matches no keyword; other keywords
                // such as "vn" or "o" are skipped the same way.
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    positions.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                } else if (parts[0].equals("vt")) {
                    // The v coordinate is flipped because .obj puts v = 0 at the bottom, while a
                    // Bitmap upload puts the image's top row at t = 0; for example, vt 0.25 0.75
                    // is stored as (0.25, 0.25).
                    textureCoordinates.add(new float[]{Float.parseFloat(parts[1]), 1.0f - Float.parseFloat(parts[2])});
                } else if (parts[0].equals("f")) {
                    // A polygon a b c d ... is the fan a b c, a c d, ...
                    for (int i = 2; i + 1 < parts.length; i++) {
                        for (String corner : new String[]{parts[1], parts[i], parts[i + 1]}) {
                            String[] indices = corner.split("/");
                            // Only positive 1-based indices are accepted; a negative one makes get
                            // throw.
                            float[] position = positions.get(Integer.parseInt(indices[0]) - 1);
                            // A corner such as "5" or "5//2" gets (0, 0); "5/3" or "5/3/2" uses
                            // texture coordinate 3.
                            float[] textureCoordinate = (indices.length > 1 && !indices[1].isEmpty())
                                    ? textureCoordinates.get(Integer.parseInt(indices[1]) - 1) : new float[]{0.0f, 0.0f};
                            for (float value : position) {
                                vertexData.add(value);
                            }
                            vertexData.add(textureCoordinate[0]);
                            vertexData.add(textureCoordinate[1]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure becomes an unchecked exception; a malformed number propagates as
            // NumberFormatException.
            throw new IllegalStateException("Model " + assetPath + " could not be read", e);
        }

        float[] data = new float[vertexData.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = vertexData.get(i);
        }
        return new Model(data);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
