package com.sytalin.vellum.client.mixin;

import java.util.Map;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to vanilla's private category→sort-order map.
 */
@Mixin(class_304.class)
public interface KeyMappingAccessor {

    /**
     * An interface static method needs a body to compile, so Mixin replaces this one. The throw
     * below only runs if the mixin was never applied.
     */
    @Accessor("field_1656")
    static Map<String, Integer> vellum$sortOrder() {
        throw new AssertionError(); // replaced by the Mixin-generated implementation
    }
}
