// Stand-in for Cobblemon's PosableState: the animation state a Pokémon model is drawn with.
package com.cobblemon.mod.common.client.render.models.blockbench;

public abstract class PosableState {
}
