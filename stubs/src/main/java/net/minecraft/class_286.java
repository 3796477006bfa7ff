// Stand-in for Minecraft's BufferRenderer (intermediary class_286): records a triangle batch in the current draw log.
package net.minecraft;

import org.joml.Vector3f;

public final class class_286 {
    private class_286() {}

    public static void method_43433(class_9801 buffer) {
        float x1 = Float.MAX_VALUE, y1 = Float.MAX_VALUE, x2 = -Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
        for (Vector3f v : buffer.vertices) {
            x1 = Math.min(x1, v.x);
            y1 = Math.min(y1, v.y);
            x2 = Math.max(x2, v.x);
            y2 = Math.max(y2, v.y);
        }
        class_332.record("tris " + buffer.vertices.size() / 3 + " " + Math.round(x1) + " " + Math.round(y1) + " "
                + Math.round(x2) + " " + Math.round(y2));
    }
}
