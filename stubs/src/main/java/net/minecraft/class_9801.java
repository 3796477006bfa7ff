// Stand-in for Minecraft's BuiltBuffer (intermediary class_9801): the vertices a buffer builder collected.
package net.minecraft;

import java.util.List;

import org.joml.Vector3f;

public final class class_9801 {
    final List<Vector3f> vertices;

    class_9801(List<Vector3f> vertices) {
        this.vertices = vertices;
    }
}
