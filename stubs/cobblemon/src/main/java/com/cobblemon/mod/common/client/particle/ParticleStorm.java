// Stand-in for Cobblemon's ParticleStorm: an emitter of one particle effect; spawning records it.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.render.MatrixWrapper;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import net.minecraft.class_638;

public final class ParticleStorm {
    /** Every storm spawned, oldest first. */
    public static final List<ParticleStorm> SPAWNED = new ArrayList<>();

    public final BedrockParticleOptions effect;
    public final MatrixWrapper emitterSpaceMatrix;
    public final MatrixWrapper worldMatrix;
    public final class_638 world;
    public final Function0<Boolean> sourceAlive;

    /**
     * Kotlin's default-argument constructor: bit 4 of {@code mask} set means {@code sourceAlive} takes its
     * default (always alive).
     */
    public ParticleStorm(BedrockParticleOptions effect, MatrixWrapper emitterSpaceMatrix, MatrixWrapper worldMatrix,
                         class_638 world, Function0<Boolean> sourceAlive, int mask, DefaultConstructorMarker marker) {
        this.effect = effect;
        this.emitterSpaceMatrix = emitterSpaceMatrix;
        this.worldMatrix = worldMatrix;
        this.world = world;
        this.sourceAlive = (mask & 0x10) != 0 ? () -> true : sourceAlive;
    }

    public void spawn() {
        SPAWNED.add(this);
    }

    /** The effect and where its emitter stands (host). */
    @Override
    public String toString() {
        return effect.id + " " + emitterSpaceMatrix.position.field_1352 + " " + emitterSpaceMatrix.position.field_1351
                + " " + emitterSpaceMatrix.position.field_1350;
    }
}
