/*
 * Turns the payload of a clientbound protocol-v8 packet into a typed V8Message, given a type byte
 * the caller has already read. A caller can check isV8 before handing the packet to read. read
 * switches on the type, takes each field off the buffer in wire order and builds the matching
 * record. Packets that carry a scene pass the buffer on to VellumSceneCodec with the caller's
 * component reader, and SCENE_PATCH calls readPatch once per operation. Nothing is kept between
 * calls, and an unknown type or patch op throws IllegalStateException instead of returning a
 * message.
 */
package com.sytalin.vellum.client.net;

import com.sytalin.vellum.client.scene.VPatch;
import com.sytalin.vellum.client.scene.VScene;
import com.sytalin.vellum.client.scene.VellumSceneCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

/**
 * Decoder for the Vellum protocol-v8 clientbound packets (types 7..22).
 *
 * Pure and stateless: each case reads exactly one packet's payload and turns it
 * into a {@link V8Message}.
 *
 *  - {@link #isV8}: whether a payload type is in the v8 range.
 *  - {@link #read}: the per-type dispatch.
 */
public final class VellumV8Codec {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private VellumV8Codec() {}

    // --- String / array caps; a length prefix past these fails the read. ----------
    private static final int MAX       = VellumSceneCodec.MAX_STRING;
    /**
     * Cap for the free-form JSON strings of THEME_SET and PRESENCE, which are read with this limit
     * instead of MAX.
     */
    private static final int MAX_JSON  = 1048576;
    /**
     * Cap for the byte array of one RESOURCE_CHUNK, so a single chunk carries at most 65536 bytes.
     */
    private static final int MAX_CHUNK = 65536;

    /** Whether a payload type is a protocol-v8 clientbound frame. */
    public static boolean isV8(byte type) {
        // Relies on the v8 type constants forming one contiguous range, with HUD_SET lowest and
        // PRESENCE highest. A type inside the range that has no case in read still falls to the
        // default branch and throws.
        return type >= VellumProtocol.S2C_HUD_SET && type <= VellumProtocol.S2C_PRESENCE;
    }

    /**
     * Decode one v8 clientbound packet. {@code type} is the discriminator and
     * {@code buf} the remaining payload. The node-tree variants (HUD set, toast,
     * overlay set) decode their scene body through {@code components}. An unknown
     * type throws.
     */
    public static V8Message read(byte type, class_2540 buf, VellumSceneCodec.ComponentReader components) {
        // Each case must read fields in exactly the order the sender wrote them, since the buffer
        // carries no field tags. Reading one field too many or too few shifts every later read.
        switch (type) {
            case VellumProtocol.S2C_HUD_SET -> {
                String id = buf.method_10800(MAX);
                int anchor = buf.readByte();
                int offX = buf.readInt();
                int offY = buf.readInt();
                int w = buf.method_10816();
                int h = buf.method_10816();
                int z = buf.readInt();
                int visibility = buf.method_10816();
                boolean avoid = buf.readBoolean();
                String action = buf.method_10800(MAX);
                String theme = buf.method_10800(MAX);
                List<VScene.Node> nodes = VellumSceneCodec.readNodes(buf, components);
                return new V8Message.HudSet(id, anchor, offX, offY, w, h, z, visibility,
                        avoid, action, theme, nodes);
            }
            case VellumProtocol.S2C_HUD_REMOVE -> {
                return new V8Message.HudRemove(buf.method_10800(MAX));
            }
            case VellumProtocol.S2C_HUD_OVERRIDES -> {
                int n = buf.method_10816();
                // Initial capacity is capped at 256 so a large declared count cannot force a big
                // up-front allocation. For n = 100000 the list starts at 256 and grows only as
                // entries are actually read.
                List<V8Message.HudOverride> list = new ArrayList<>(Math.min(n, 256));
                for (int i = 0; i < n; i++) {
                    String id = buf.method_10800(MAX);
                    boolean hasPos = buf.readBoolean();
                    // Position fields are on the wire only when hasPos is true. Otherwise anchor,
                    // x and y stay 0 and the next read is the hidden flag.
                    int anchor = 0, x = 0, y = 0;
                    if (hasPos) {
                        anchor = buf.readByte();
                        x = buf.readInt();
                        y = buf.readInt();
                    }
                    boolean hidden = buf.readBoolean();
                    float opacity = buf.readFloat();
                    list.add(new V8Message.HudOverride(id, hasPos, anchor, x, y, hidden, opacity));
                }
                return new V8Message.HudOverrides(list);
            }
            case VellumProtocol.S2C_OVERLAY_SET -> {
                String id = buf.method_10800(MAX);
                int anchor = buf.readByte();
                int offX = buf.readInt();
                int offY = buf.readInt();
                boolean focusOnOpen = buf.readBoolean();
                boolean closeOnEscape = buf.readBoolean();
                int dragHandle = buf.method_10816();
                // Unlike HUD_SET and TOAST, the overlay body goes through readSceneBody, which
                // yields a whole VScene rather than a bare node list.
                VScene scene = VellumSceneCodec.readSceneBody(buf, components);
                return new V8Message.OverlaySet(id, anchor, offX, offY, focusOnOpen, closeOnEscape,
                        dragHandle, scene);
            }
            case VellumProtocol.S2C_OVERLAY_REMOVE -> {
                return new V8Message.OverlayRemove(buf.method_10800(MAX));
            }
            case VellumProtocol.S2C_TOAST -> {
                String id = buf.method_10800(MAX);
                int duration = buf.method_10816();
                String action = buf.method_10800(MAX);
                int w = buf.method_10816();
                int h = buf.method_10816();
                String theme = buf.method_10800(MAX);
                List<VScene.Node> nodes = VellumSceneCodec.readNodes(buf, components);
                return new V8Message.Toast(id, duration, action, w, h, theme, nodes);
            }
            case VellumProtocol.S2C_TOAST_LAYOUT -> {
                int anchor = buf.readByte();
                int offX = buf.readInt();
                int offY = buf.readInt();
                int maxVisible = buf.method_10816();
                boolean stackUp = buf.readBoolean();
                return new V8Message.ToastLayout(anchor, offX, offY, maxVisible, stackUp);
            }
            case VellumProtocol.S2C_KEY_BIND -> {
                int slot = buf.method_10816();
                String label = buf.method_10800(MAX);
                String category = buf.method_10800(MAX);
                String defaultKey = buf.method_10800(MAX);
                int behaviour = buf.readByte();
                String target = buf.method_10800(MAX);
                return new V8Message.KeyBind(slot, label, category, defaultKey, behaviour, target);
            }
            case VellumProtocol.S2C_KEY_UNBIND -> {
                return new V8Message.KeyUnbind(buf.method_10816());
            }
            case VellumProtocol.S2C_SCENE_PATCH -> {
                // The session id picks which live scene the patches target; it is passed on here
                // without any check.
                long sessionId = buf.readLong();
                int n = buf.method_10816();
                List<VPatch> patches = new ArrayList<>(Math.min(n, 256));
                // Each patch starts with its own op byte, read by readPatch. An unknown op throws
                // and discards the whole packet, including patches already decoded.
                for (int i = 0; i < n; i++) patches.add(readPatch(buf, components));
                return new V8Message.ScenePatch(sessionId, patches);
            }
            case VellumProtocol.S2C_THEME_SET -> {
                String themeId = buf.method_10800(MAX);
                String json = buf.method_10800(MAX_JSON);
                return new V8Message.ThemeSet(themeId, json);
            }
            case VellumProtocol.S2C_RESOURCE_OFFER -> {
                int n = buf.method_10816();
                List<V8Message.ResourceEntry> entries = new ArrayList<>(Math.min(n, 256));
                for (int i = 0; i < n; i++) {
                    String id = buf.method_10800(MAX);
                    // The hash is read as a byte array capped at 64 bytes.
                    byte[] sha = buf.method_10803(64);
                    int size = buf.method_10816();
                    String mime = buf.method_10800(MAX);
                    entries.add(new V8Message.ResourceEntry(id, sha, size, mime));
                }
                return new V8Message.ResourceOffer(entries);
            }
            case VellumProtocol.S2C_RESOURCE_CHUNK -> {
                String id = buf.method_10800(MAX);
                int offset = buf.method_10816();
                int total = buf.method_10816();
                // Chunk data is capped at MAX_CHUNK. Offset and total are taken as sent, so
                // placing the chunk inside the resource is left to the receiver.
                byte[] data = buf.method_10803(MAX_CHUNK);
                return new V8Message.ResourceChunk(id, offset, total, data);
            }
            case VellumProtocol.S2C_OVERLAY_OPEN -> {
                String id = buf.method_10800(MAX);
                boolean focus = buf.readBoolean();
                return new V8Message.OverlayOpen(id, focus);
            }
            case VellumProtocol.S2C_OVERLAY_CLOSE -> {
                return new V8Message.OverlayClose(buf.method_10800(MAX));
            }
            case VellumProtocol.S2C_PRESENCE -> {
                return new V8Message.Presence(buf.method_10800(MAX_JSON));
            }
            // Reaching this branch means isV8 was skipped or a type in range has no case. Throwing
            // stops the buffer from being read as some other packet's layout.
            default -> throw new IllegalStateException("Unknown Vellum v8 S2C packet type: " + type);
        }
    }

    /**
     * Reads one patch operation: a single op byte chooses the variant, and each variant then reads
     * only its own fields.
     */
    private static VPatch readPatch(class_2540 buf, VellumSceneCodec.ComponentReader components) {
        byte op = buf.readByte();
        switch (op) {
            case VellumProtocol.PATCH_APPEND -> {
                String parent = buf.method_10800(MAX);
                return new VPatch.Append(parent, VellumSceneCodec.readNodes(buf, components));
            }
            case VellumProtocol.PATCH_REPLACE -> {
                String nodeId = buf.method_10800(MAX);
                List<VScene.Node> nodes = VellumSceneCodec.readNodes(buf, components);
                // REPLACE reuses the node-list reader, so the count is checked only after the
                // nodes are read. A list of 0 or 2 nodes throws rather than dropping a node or
                // having none to use.
                if (nodes.size() != 1) {
                    throw new IllegalStateException(
                            "SCENE_PATCH REPLACE expects exactly one node, got " + nodes.size());
                }
                return new VPatch.Replace(nodeId, nodes.get(0));
            }
            case VellumProtocol.PATCH_REMOVE -> {
                return new VPatch.Remove(buf.method_10800(MAX));
            }
            case VellumProtocol.PATCH_SET_TEXT -> {
                String nodeId = buf.method_10800(MAX);
                // The node id is read before the text, matching their order on the wire.
                return new VPatch.SetText(nodeId, buf.method_10800(MAX));
            }
            case VellumProtocol.PATCH_SCROLL_END -> {
                return new VPatch.ScrollEnd(buf.method_10800(MAX));
            }
            // Since each op has its own field layout, an unknown op leaves no way to find where
            // the next patch starts, so decoding stops here.
            default -> throw new IllegalStateException("Unknown SCENE_PATCH op: " + op);
        }
    }
}
