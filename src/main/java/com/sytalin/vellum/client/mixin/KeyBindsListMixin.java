package com.sytalin.vellum.client.mixin;

import com.sytalin.vellum.client.keys.VellumKeySlots;

import java.util.Arrays;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands {@link VellumKeySlots}' Controls rules to the game's key-binds list (class_459): its constructor lists the
 * mappings in {@code CONTROLS_ORDER} without hidden slots, under the server's categories and labels.
 */
@Mixin(targets = "net.minecraft.class_459")
public abstract class KeyBindsListMixin {

    /** The copy of the options' mappings leaves out the slots the server left unbound. */
    @Redirect(method = "<init>", at = @At(value = "INVOKE",
            target = "Lorg/apache/commons/lang3/ArrayUtils;clone([Ljava/lang/Object;)[Ljava/lang/Object;"))
    private Object[] vellum$visible(Object[] all) {
        return Arrays.stream(all).filter(m -> !VellumKeySlots.isHidden((class_304) m)).toArray(class_304[]::new);
    }

    /** Sorted by the server-aware order instead of the mappings' natural order. */
    @Redirect(method = "<init>", at = @At(value = "INVOKE", target = "Ljava/util/Arrays;sort([Ljava/lang/Object;)V"))
    private void vellum$sort(Object[] mappings) {
        Arrays.sort((class_304[]) mappings, VellumKeySlots.CONTROLS_ORDER);
    }

    /** Category headers group by the server's category. */
    @Redirect(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1423()Ljava/lang/String;"))
    private String vellum$category(class_304 mapping) {
        return VellumKeySlots.categoryOf(mapping);
    }

    /** The second translatable text is each entry's name: the server's label when it gave one. */
    @Redirect(method = "<init>", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_2561;method_43471(Ljava/lang/String;)Lnet/minecraft/class_5250;", ordinal = 1))
    private class_5250 vellum$label(String key) {
        String label = VellumKeySlots.labelFor(key);
        return label != null ? class_2561.method_43470(label) : class_2561.method_43471(key);
    }
}
