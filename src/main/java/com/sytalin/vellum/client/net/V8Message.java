/*
 * These records are the decoded form of inbound server messages, and each carries the decoded
 * fields of one message. The interface is sealed, so a pattern switch can cover every permitted
 * record without a default branch. HudOverride and ResourceEntry are not permitted messages; they
 * only travel inside the lists of HudOverrides and ResourceOffer.
 */
package com.sytalin.vellum.client.net;

import com.sytalin.vellum.client.hud.Anchor;
import com.sytalin.vellum.client.scene.VPatch;
import com.sytalin.vellum.client.scene.VScene;

import java.util.List;

/** Decoded inbound messages. */
public sealed interface V8Message permits
        V8Message.HudSet, V8Message.HudRemove, V8Message.HudOverrides,
        V8Message.OverlaySet, V8Message.OverlayRemove,
        V8Message.Toast, V8Message.ToastLayout,
        V8Message.KeyBind, V8Message.KeyUnbind,
        V8Message.Presence, V8Message.ScenePatch, V8Message.ThemeSet,
        V8Message.ResourceOffer, V8Message.ResourceChunk,
        V8Message.OverlayOpen, V8Message.OverlayClose {

    /** A server-declared HUD element: content, placement, visibility flags, action and theme. */
    public record HudSet(String id, int anchor, int offX, int offY, int w, int h, int z, int visibility,
                         boolean avoidOccupied, String action, String theme, List<VScene.Node> nodes)
            implements V8Message {}

    public record HudRemove(String id) implements V8Message {}

    /** One player HUD override: a repositioned / hidden / re-opacitied element. {@code hasPos} gates the placement. */
    public record HudOverride(String id, boolean hasPos, int anchor, int x, int y, boolean hidden, float opacity) {}

    /**
     * One message carries the whole list of overrides.
     */
    public record HudOverrides(List<HudOverride> overrides) implements V8Message {}

    /**
     * Unlike HudSet and Toast, which take a bare node list, an overlay carries a full VScene.
     */
    public record OverlaySet(String id, int anchor, int offX, int offY, boolean focusOnOpen, boolean closeOnEscape, int dragHandle, VScene scene)
            implements V8Message {}

    public record OverlayRemove(String id) implements V8Message {}

    /**
     * A toast has no anchor or offsets of its own; the toast stack's shared placement comes from
     * ToastLayout.
     */
    public record Toast(String id, int durationMs, String action, int w, int h, String theme, List<VScene.Node> nodes)
            implements V8Message {}

    public record ToastLayout(int anchor, int offX, int offY, int maxVisible, boolean stackUp) implements V8Message {
        /**
         * Fallback layout: top-right anchor, offset (-4, 4), at most 3 toasts visible, and stackUp false.
         */
        public static final ToastLayout DEFAULT =
                new ToastLayout(Anchor.TOP_RIGHT, -4, 4, 3, false);
    }

    /**
     * The int slot keys the binding, and KeyUnbind removes it by the same slot. behaviour is one
     * of VellumProtocol's KEY_* values.
     */
    public record KeyBind(int slot, String label, String category, String defaultKey, int behaviour, String target)
            implements V8Message {}

    public record KeyUnbind(int slot) implements V8Message {}

    /**
     * The presence state stays an unparsed JSON string here.
     */
    public record Presence(String json) implements V8Message {}

    public record ScenePatch(long sessionId, List<VPatch> patches) implements V8Message {}

    public record ThemeSet(String themeId, String json) implements V8Message {}

    /**
     * Records compare array components by reference, so two entries with equal hash bytes are not
     * equals().
     */
    public record ResourceEntry(String id, byte[] sha256, int size, String mime) {}
    public record ResourceOffer(List<ResourceEntry> entries) implements V8Message {}
    /**
     * offset and total place data within the full resource, for example 2 bytes at offset 8 of a
     * total of 10.
     */
    public record ResourceChunk(String id, int offset, int total, byte[] data) implements V8Message {}

    public record OverlayOpen(String id, boolean focus) implements V8Message {}

    public record OverlayClose(String id) implements V8Message {}
}
