// Stand-in for Cobblemon's PokemonGuiUtils.kt top-level functions. Drawing a Pokémon draws nothing; it adds
// "pokemon x y <species> [aspects] <pose> anims=[...]" (x y: the pose's origin on screen) to the current draw log.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {}

    public static void drawProfilePokemon(RenderablePokemon renderablePokemon, class_4587 matrixStack,
                                          Quaternionf rotation, PoseType poseType, PosableState state,
                                          float partialTicks, float scale, boolean applyProfileTransform,
                                          boolean applyBaseScale, float r, float g, float b, float a,
                                          float headYaw, float headPitch) {
        Matrix4f m = matrixStack.method_23760().method_23761();
        class_332.record("pokemon " + Math.round(m.m30()) + " " + Math.round(m.m31()) + " " + renderablePokemon
                + " " + poseType + " anims=" + ((FloatingState) state).activeAnimations);
    }
}
