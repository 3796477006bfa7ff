// Stand-in for Cobblemon's Species: a Pokémon species, known here only by its name.
package com.cobblemon.mod.common.pokemon;

public final class Species {
    public final String name;

    public Species(String name) {
        this.name = name;
    }
}
