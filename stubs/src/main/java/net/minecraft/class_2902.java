// Stand-in for Minecraft's Heightmap (intermediary class_2902); class_2903 is its type.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        field_13202
    }
}
