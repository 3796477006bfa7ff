// Stand-in for Cobblemon's BedrockParticleOptionsRepository (a Kotlin object): the particle effects by id.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class BedrockParticleOptionsRepository {
    public static final BedrockParticleOptionsRepository INSTANCE = new BedrockParticleOptionsRepository();

    /** Known effects by {@code namespace:path}; tests may add or remove entries. */
    public final Map<String, BedrockParticleOptions> effects = new HashMap<>();

    private BedrockParticleOptionsRepository() {
        for (String id : new String[] {"cobblemon:sparkle", "cobblemon:ball_burst"}) {
            effects.put(id, new BedrockParticleOptions(class_2960.method_60654(id)));
        }
    }

    /** The effect with that id, or null when unknown. */
    public BedrockParticleOptions getEffect(class_2960 id) {
        return effects.get(id.toString());
    }
}
