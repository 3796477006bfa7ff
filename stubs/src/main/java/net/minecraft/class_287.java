// Stand-in for Minecraft's BufferBuilder (intermediary class_287): collects transformed vertex positions.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    private final List<Vector3f> vertices = new ArrayList<>();

    class_287() {}

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        vertices.add(matrix.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        return this;
    }

    /** Null when nothing was added. */
    public class_9801 method_60794() {
        return vertices.isEmpty() ? null : new class_9801(vertices);
    }
}
