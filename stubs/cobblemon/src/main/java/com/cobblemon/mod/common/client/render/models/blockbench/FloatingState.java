// Stand-in for Cobblemon's FloatingState: the animation state of a model drawn outside the world.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class FloatingState extends PosableState {
    /** Names of the animations asked for, oldest first. */
    public final List<String> activeAnimations = new ArrayList<>();

    public List<String> getActiveAnimations() {
        return activeAnimations;
    }

    public void addFirstAnimation(Set<String> names) {
        activeAnimations.addAll(names);
    }
}
