/*
 * Mixin accessor that exposes the private UUID-keyed map inside class_337, so other code can read
 * its class_345 entries.
 */
package com.sytalin.vellum.client.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_337.class)
public interface BossHealthOverlayAccessor {
    @Accessor("field_2060")
    Map<UUID, class_345> vellum$events();
}
