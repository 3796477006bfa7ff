// Stand-in for Fabric API's KeyBindingHelper: adds the key mappings of mods to the game's options, and each new
// category to the categories' order after the last.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

import org.apache.commons.lang3.ArrayUtils;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** Every mapping registered so far, in order (host). */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(class_304 mapping) {
        REGISTERED.add(mapping);
        class_304.field_1656.putIfAbsent(mapping.method_1423(), Collections.max(class_304.field_1656.values()) + 1);
        class_315 options = class_310.method_1551().field_1690;
        options.field_1839 = ArrayUtils.add(options.field_1839, mapping);
        return mapping;
    }
}
