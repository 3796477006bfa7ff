package com.sytalin.vellum.client.scene;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.sytalin.vellum.client.VellumPlatform;

import java.lang.reflect.Constructor;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_4587;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spawns a Cobblemon world particle effect in front of the camera.
 *
 * <p>Cobblemon is an optional dependency: its particle machinery is reached
 * only behind a runtime guard ({@link VellumPlatform#isModLoaded}), so a
 * world FX is a no-op when Cobblemon is absent.
 */
public final class WorldFxSpawner {

    private WorldFxSpawner() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("VellumWorldFx");
    /**
     * Stays null until the first spawn, then holds the probe result for the rest of the session.
     */
    private static Boolean available;           // Cobblemon present? probed once
    private static boolean warned;              // first failure logged so silence is explained

    /** Cached default-argument constructor of {@link ParticleStorm}, found
     * reflectively. */
    private static Constructor<?> stormCtor;
    /**
     * Count of real constructor parameters, not counting the trailing int mask and marker. Only
     * meaningful once stormCtor is set.
     */
    private static int stormParams;

    /** A world point {@code distance} blocks along the camera's forward axis,
     * offset further by {@code (dx, dy, dz)} in camera-local right/up/forward.
     *
     * <p>Computed straight from the {@link class_4184}'s vectors rather than from
     * its forward angles, so the point lies on the view axis for any
     * roll / pitch / yaw combination. */
    public static class_243 cameraPoint(class_4184 cam, float distance,
                                        float dx, float dy, float dz) {
        class_243 p = cam.method_19326();
        Vector3f look = cam.method_19335();      // "forward" (unit vector)
        Vector3f up = cam.method_19336();        // "up"
        Vector3f left = cam.method_35689();      // "to the left" (unit vector)
        // dz lengthens or shortens the forward distance rather than adding a separate axis. For
        // example, distance 3 and dz -1 put the point 2 blocks ahead.
        double fwd = distance + dz;
        // x: +look*fwd, +up*dy, -left*dx (screen-right is the negation of "left")
        double x = p.field_1352 + look.x() * fwd + up.x() * dy - left.x() * dx;
        double y = p.field_1351 + look.y() * fwd + up.y() * dy - left.y() * dx;
        double z = p.field_1350 + look.z() * fwd + up.z() * dy - left.z() * dx;
        return new class_243(x, y, z);
    }

    /**
     * Spawns the Cobblemon effect <i>effectId</i> in front of the player's
     * camera, at {@code distance} blocks forward plus {@code (dx, dy, dz)} in
     * camera-local blocks. A no-op when Cobblemon is absent, the id is
     * blank/unknown, or the client level isn't ready. The very first failure is
     * logged once; every later failure is silent.
     */
    public static void spawn(String effectId, float distance,
                             float dx, float dy, float dz) {
        if (available == null) {
            // Probed only once, so a later change in loaded mods is never seen.
            available = VellumPlatform.isModLoaded("cobblemon");
        }
        if (!available || effectId == null || effectId.isEmpty()) {
            return;      // Cobblemon absent (or no effect): a no-op
        }
        try {
            spawnCobblemon(effectId, distance, dx, dy, dz);
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                LOGGER.warn("Vellum WorldFx: could not spawn '{}' (further failures are silent)", effectId, t);
            }
        }
    }

    private static void spawnCobblemon(String effectId, float distance,
                                       float dx, float dy, float dz)
            throws ReflectiveOperationException {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_638 level = mc.field_1687;
        // A malformed id comes back null here and makes the call a no-op.
        class_2960 id = class_2960.method_12829(effectId);
        if (level == null || id == null) {
            return;
        }
        BedrockParticleOptions effect =
                BedrockParticleOptionsRepository.INSTANCE.getEffect(id);
        if (effect == null) {
            return;      // unknown effect id
        }

        class_243 at = cameraPoint(mc.field_1773.method_19418(), distance, dx, dy, dz);

        // ParticleStorm reads its emitter position through a MatrixWrapper, so
        // hand it one anchored at the spot.
        MatrixWrapper wrapper = new MatrixWrapper();
        // A fresh pose stack gives an identity matrix, so the emitter's placement comes only from
        // updatePosition.
        wrapper.updateMatrix(new class_4587().method_23760().method_23761());
        wrapper.updatePosition(at);

        ParticleStorm storm = newStorm(effect, wrapper, level);
        if (storm != null) {
            storm.spawn();
        }
    }

    /** Build a {@link ParticleStorm} via its Kotlin default-argument constructor,
     *  reflectively. The constructor is located once by shape and cached:
     *  parameter 0 accepts the effect, parameter 1 the wrapper, parameter 3 the
     *  level, at most 32 real parameters, and the last two the {@code int} mask +
     *  {@code DefaultConstructorMarker}. Parameters from 4 on are left to their
     *  defaults. Throws if nothing matches. */
    private static ParticleStorm newStorm(BedrockParticleOptions effect,
                                          MatrixWrapper wrapper,
                                          net.minecraft.class_638 level)
            throws ReflectiveOperationException {
        if (stormCtor == null) {
            for (Constructor<?> c : ParticleStorm.class.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                int n = p.length;
                // Needs at least four real parameters (indices 0 to 3 are filled below) plus the
                // mask and marker.
                if (n < 6) {
                    continue;
                }
                // Kotlin default-arg stub signature ends (int mask, DefaultConstructorMarker).
                if (!p[n - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker")
                        || p[n - 2] != int.class) {
                    continue;
                }
                // A single int mask has 32 bits, one per real parameter, so longer constructors
                // cannot be driven by it.
                if (n - 2 > 32 || !p[0].isInstance(effect)
                        || !p[1].isInstance(wrapper) || !p[3].isInstance(level)) {
                    continue;
                }
                c.setAccessible(true);
                stormCtor = c;
                stormParams = n - 2;     // real params (excluding the two stub extras)
                break;
            }
            if (stormCtor == null) {
                throw new NoSuchMethodException("ParticleStorm default-argument constructor");
            }
        }

        Object[] args = new Object[stormParams + 2];
        args[0] = effect;
        args[1] = wrapper;
        // Slot 2 gets the same wrapper as slot 1; the shape search does not check its type.
        args[2] = wrapper;
        args[3] = level;
        Class<?>[] types = stormCtor.getParameterTypes();
        int mask = 0;
        // A set bit i tells the stub to replace argument i with its default. For example, 6 real
        // params set bits 4 and 5, so the mask is 0x30.
        for (int i = 4; i < stormParams; i++) {      // every defaulted slot → 0 + its mask bit
            mask |= 1 << i;
            // The value passed is ignored, but it must still fit the parameter type.
            args[i] = zero(types[i]);
        }
        args[stormParams] = mask;
        args[stormParams + 1] = null;                // DefaultConstructorMarker
        return (ParticleStorm) stormCtor.newInstance(args);
    }

    /** The zero value of a primitive type, {@code null} for reference types. */
    private static Object zero(Class<?> t) {
        // Reflection unboxes arguments for primitive parameters and rejects null there, so
        // primitives get a boxed zero.
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        return (char) 0;
    }
}
