/*
 * Decodes server-to-client Vellum frames into a Frame record. It reads a type byte, then that
 * type's fields in a fixed order that must match the sender. Open frames carry a full
 * MenuSnapshot, slot and title frames carry a session id plus one payload, and scene frames are
 * handed to VellumSceneCodec. Text goes through readComponent, which falls back to substitute
 * components instead of failing.
 */
package com.sytalin.vellum.client.menu;

import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.scene.VScene;
import com.sytalin.vellum.client.scene.VellumSceneCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_7225;

/**
 * Packet codec for the Vellum client-menu frames. Components cross the wire as JSON strings and items as item id
 * strings.
 */
public final class VellumClientCodec {
    /**
     * Shared with the scene codec so that every string read has the same length cap.
     */
    private static final int MAX_STRING = VellumSceneCodec.MAX_STRING;

    private VellumClientCodec() {}

    /** A decoded S2C frame. At most one payload field is non-null, depending on {@link #type}. */
    public record Frame(
            byte type,
            long sessionId,
            MenuSnapshot snapshot,
            SlotData slot,
            class_2561 title,
            VScene scene
    ) {}

    /**
     * An unrecognised type byte throws IllegalStateException after only that byte is consumed.
     */
    public static Frame readFrame(class_2540 buf, class_7225.class_7874 registries) {
        byte type = buf.readByte();
        switch (type) {
            case VellumProtocol.S2C_OPEN -> {
                long sessionId = buf.readLong();
                int rows = buf.method_10816();
                class_2561 title = readComponent(buf, registries);
                int count = buf.method_10816();
                // Only the initial capacity is capped by the remaining readable bytes, so a huge
                // count cannot preallocate a huge list. The loop still reads count slots.
                List<SlotData> slots = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) slots.add(readSlot(buf, registries));
                return new Frame(type, sessionId, new MenuSnapshot(sessionId, rows, title, slots), null, null, null);
            }
            case VellumProtocol.S2C_SLOT -> {
                long sessionId = buf.readLong();
                SlotData slot = readSlot(buf, registries);
                return new Frame(type, sessionId, null, slot, null, null);
            }
            case VellumProtocol.S2C_TITLE -> {
                long sessionId = buf.readLong();
                class_2561 title = readComponent(buf, registries);
                return new Frame(type, sessionId, null, null, title, null);
            }
            case VellumProtocol.S2C_CLOSE -> {
                long sessionId = buf.readLong();
                return new Frame(type, sessionId, null, null, null, null);
            }
            // Scene open or update; both carry a whole scene.
            case VellumProtocol.S2C_SCENE_OPEN, VellumProtocol.S2C_SCENE_UPDATE -> {
                VScene scene = VellumSceneCodec.readScene(buf, registries);
                // Scene frames have no separate session id field; it is taken from the decoded
                // scene.
                return new Frame(type, scene.sessionId(), null, null, null, scene);
            }
            default -> throw new IllegalStateException("Unknown Vellum S2C packet type: " + type);
        }
    }

    /**
     * Wire order: slot index, item id, name, lore count and lines, quantity, custom model data,
     * glow, clickable.
     */
    private static SlotData readSlot(class_2540 buf, class_7225.class_7874 registries) {
        int slot = buf.method_10816();
        String itemType = buf.method_10800(MAX_STRING);
        class_2561 name = readComponent(buf, registries);
        int loreCount = buf.method_10816();
        // Capped the same way as the slot list, and the lore is always a fresh list, never null.
        List<class_2561> lore = new ArrayList<>(Math.min(loreCount, buf.readableBytes()));
        for (int i = 0; i < loreCount; i++) lore.add(readComponent(buf, registries));
        int quantity = buf.method_10816();
        int customModelData = buf.method_10816();
        boolean glow = buf.readBoolean();
        boolean clickable = buf.readBoolean();
        return new SlotData(slot, itemType, name, lore, quantity, customModelData, glow, clickable);
    }

    private static class_2561 readComponent(class_2540 buf, class_7225.class_7874 registries) {
        String json = buf.method_10800(MAX_STRING);
        // Null or empty text, or a null parse result, yields method_43473(). If parsing throws,
        // the raw string is kept as text instead.
        if (json == null || json.isEmpty()) return class_2561.method_43473();
        try {
            class_2561 parsed = class_2561.class_2562.method_10877(json, registries);
            return parsed != null ? parsed : class_2561.method_43473();
        } catch (Exception e) {
            return class_2561.method_43470(json); // fall back to the raw text rather than dropping the name
        }
    }
}
