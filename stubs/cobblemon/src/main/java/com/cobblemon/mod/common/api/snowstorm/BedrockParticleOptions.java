// Stand-in for Cobblemon's BedrockParticleOptions: a particle effect, known here only by its id.
package com.cobblemon.mod.common.api.snowstorm;

import net.minecraft.class_2960;

public final class BedrockParticleOptions {
    public final class_2960 id;

    public BedrockParticleOptions(class_2960 id) {
        this.id = id;
    }
}
