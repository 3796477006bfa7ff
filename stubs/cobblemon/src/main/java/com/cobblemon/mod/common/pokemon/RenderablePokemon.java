// Stand-in for Cobblemon's RenderablePokemon: a species with the aspects to draw it with (the held item is not drawn).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1799;

public final class RenderablePokemon {
    public final Species species;
    public final Set<String> aspects;

    public RenderablePokemon(Species species, Set<String> aspects, class_1799 heldItem) {
        this.species = species;
        this.aspects = aspects;
    }

    /** "species [aspects]", aspects sorted, for draw logs. */
    @Override
    public String toString() {
        return species.name + " " + new TreeSet<>(aspects);
    }
}
