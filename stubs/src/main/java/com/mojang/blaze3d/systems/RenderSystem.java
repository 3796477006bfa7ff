// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d.systems): render state is ignored except the shader
// colour, which is kept and recorded in the current draw log as `color r g b a`.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_332;
import net.minecraft.class_5944;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};

    private RenderSystem() {}

    public static void setShader(Supplier<class_5944> shader) {}

    public static void enableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
        class_332.record("color " + r + " " + g + " " + b + " " + a);
    }
}
