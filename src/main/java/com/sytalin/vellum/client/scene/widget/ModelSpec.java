package com.sytalin.vellum.client.scene.widget;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;

/**
 * Decoded form of a Pokémon custom node's data blob: species, gender, shiny,
 * level, form aspects, pose, on-appear animation, intro flags and length,
 * spawn sound, and a seed for deterministic sparkles.
 *
 * <p>Versioned wire format: {@code byte version, utf8 species, byte gender,
 * bool shiny, varint level}, and from version 2 on additionally {@code utf8
 * aspects, utf8 poseType, utf8 playOnAppear, byte flags, varint introMs,
 * utf8 sound, float soundVolume, float soundPitch, long seed}. Version 1 blobs
 * decode with those fields defaulted.
 *
 * <p>{@code gender} is a byte (0 genderless, 1 male, 2 female). {@code poseType}
 * is a Cobblemon {@code PoseType} name string, parsed client-side. {@code flags}
 * bit 0 animates the appearance, bit 1 draws sparkles around the model.
 */
public record ModelSpec(
        String speciesId,
        int gender,
        boolean shiny,
        int level,
        String aspects,
        String poseType,
        String playOnAppear,
        int flags,
        int introMs,
        String sound,
        float soundVolume,
        float soundPitch,
        long seed,
        int format) {

    /**
     * Decodes a node data blob, or returns {@code null} when it is empty or
     * malformed.
     */
    public static ModelSpec decode(byte[] data) {
        if (data == null || data.length == 0) return null;
        class_2540 buf = new class_2540(Unpooled.wrappedBuffer(data));
        try {
            // Version 0 is rejected. Every version of 2 or higher is read with the version 2
            // layout, and the number itself ends up in format.
            int version = buf.readUnsignedByte();
            if (version < 1) return null;
            String species = buf.method_19772();
            // Read as a signed byte; values other than 1 or 2 are later treated as genderless.
            int gender = buf.readByte();
            boolean shiny = buf.readBoolean();
            int level = buf.method_10816();
            // Version 1 gets volume and pitch of 1, a zero seed, and format 1.
            if (version == 1) {
                // v1: no aspects / pose / intro / sound fields
                return new ModelSpec(species, gender, shiny, level,
                        "", "", "", 0, 0, "", 1f, 1f, 0L, 1);
            }
            String aspects = buf.method_19772();
            String pose = buf.method_19772();
            String anim = buf.method_19772();
            int flags = buf.readUnsignedByte();
            int intro = buf.method_10816();
            String sound = buf.method_19772();
            float vol = buf.readFloat();
            float pitch = buf.readFloat();
            long seed = buf.readLong();
            return new ModelSpec(species, gender, shiny, level, aspects, pose,
                    anim, flags, intro, sound, vol, pitch, seed, version);
        } catch (Exception e) {
            return null;
        }
    }
}
