// Stand-in for Fabric API's KeyBindingHelper: collects the key mappings mods add to the game's options.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** Every mapping registered so far, in order (host). */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(class_304 mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }
}
