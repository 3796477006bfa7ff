// Stand-in for Minecraft's VertexFormat (intermediary class_293); class_5596 is the draw mode.
package net.minecraft;

public final class class_293 {
    class_293() {}

    public enum class_5596 {
        field_27379
    }
}
