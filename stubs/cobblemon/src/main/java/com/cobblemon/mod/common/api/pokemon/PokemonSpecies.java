// Stand-in for Cobblemon's PokemonSpecies registry (a Kotlin object): a few species by lowercase name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    /** Known species by name; tests may add or remove entries. */
    public static final Map<String, Species> BY_NAME = new HashMap<>();

    static {
        for (String name : new String[] {"bulbasaur", "charizard", "pikachu", "eevee"}) {
            BY_NAME.put(name, new Species(name));
        }
    }

    private PokemonSpecies() {}

    /** The species of that name, or null when unknown. */
    public Species getByName(String name) {
        return BY_NAME.get(name);
    }
}
