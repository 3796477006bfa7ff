package com.sytalin.vellum.client.mixin;

import com.sytalin.vellum.client.keys.VellumKeySlots;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes server interaction bindings report the server's default key: {@code getDefaultKey} returns it, and
 * {@code isDefault} compares the current binding against it.
 */
@Mixin(class_304.class)
public abstract class KeyMappingMixin {

    /** The current binding, compared against the default to decide whether it's "reset". */
    @Shadow
    private class_3675.class_306 field_1655;

    /**
     * Runs at HEAD and cancels only when defaultKeyOf gives a key. A null result leaves vanilla's
     * own default untouched.
     */
    @Inject(method = "method_1429", at = @At("HEAD"), cancellable = true)
    private void vellum$serverDefault(CallbackInfoReturnable<class_3675.class_306> cir) {
        // The cast goes through Object because at compile time this mixin class is not a subtype
        // of class_304.
        class_3675.class_306 d = VellumKeySlots.defaultKeyOf((class_304) (Object) this);
        if (d != null) cir.setReturnValue(d);
    }

    /** For server bindings, compares the current binding to the server default. */
    @Inject(method = "method_1427", at = @At("HEAD"), cancellable = true)
    private void vellum$isServerDefault(CallbackInfoReturnable<Boolean> cir) {
        class_3675.class_306 d = VellumKeySlots.defaultKeyOf((class_304) (Object) this);
        // Compares the live binding. Any key the player chose other than the server default
        // reports as not default.
        if (d != null) cir.setReturnValue(this.field_1655.equals(d));
    }
}
