// Stand-in for Minecraft's ShaderProgram (intermediary class_5944).
package net.minecraft;

public final class class_5944 {
    class_5944() {}
}
