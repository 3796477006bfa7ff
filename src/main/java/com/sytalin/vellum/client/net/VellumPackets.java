package com.sytalin.vellum.client.net;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_2540;

/**
 * Builders for every client→server Vellum packet. Each returns a ready {@link VellumC2SPayload}; the caller hands it to
 * {@link VellumNet#send}.
 */
public final class VellumPackets {
    private VellumPackets() {}

    public static VellumC2SPayload hello() {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_HELLO);
        b.method_10804(VellumProtocol.PROTOCOL_VERSION);
        return snapshot(b);
    }

    /**
     * Field order must match the C2S_CLICK comment: session, slot, button, then shift flag.
     */
    public static VellumC2SPayload click(long sessionId, int slot, int button, boolean shift) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_CLICK);
        b.method_52974(sessionId);
        b.method_10804(slot);
        b.method_52997(button);
        b.method_52964(shift);
        return snapshot(b);
    }

    public static VellumC2SPayload closed(long sessionId) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_CLOSED);
        b.method_52974(sessionId);
        return snapshot(b);
    }

    /** The common action-event header: session, binding id, and the action-type tag. */
    private static class_2540 actionHeader(long sessionId, String actionId, byte actionType) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_ACTION);
        b.method_52974(sessionId);
        // A null id becomes an empty string, so the header keeps the same shape.
        b.method_10814(actionId == null ? "" : actionId);
        b.method_52997(actionType);
        return b;
    }

    /** A discrete click on a click-kind binding. */
    public static VellumC2SPayload actionClick(long sessionId, String actionId, int button, int modifiers) {
        class_2540 b = actionHeader(sessionId, actionId, VellumProtocol.ACTION_CLICK);
        b.method_52997(button);
        b.method_52997(modifiers);
        return snapshot(b);
    }

    /** A click on a grid cell. */
    public static VellumC2SPayload actionGridClick(long sessionId, String actionId, int index, int button, int modifiers) {
        class_2540 b = actionHeader(sessionId, actionId, VellumProtocol.ACTION_GRID_CLICK);
        b.method_10804(index);
        b.method_52997(button);
        b.method_52997(modifiers);
        return snapshot(b);
    }

    /** A tab-switch event. */
    public static VellumC2SPayload actionTabSelect(long sessionId, String actionId, int index, int modifiers) {
        class_2540 b = actionHeader(sessionId, actionId, VellumProtocol.ACTION_TAB_SELECT);
        b.method_10804(index);
        b.method_52997(modifiers);
        return snapshot(b);
    }

    /** A slot-to-slot drag. */
    public static VellumC2SPayload actionDrag(long sessionId, String actionId, int startIndex, int endIndex, int button, int modifiers) {
        class_2540 b = actionHeader(sessionId, actionId, VellumProtocol.ACTION_DRAG);
        b.method_10804(startIndex);
        b.method_10804(endIndex);
        b.method_52997(button);
        b.method_52997(modifiers);
        return snapshot(b);
    }

    /** A committed text-field value. */
    public static VellumC2SPayload actionText(long sessionId, String actionId, String value, int modifiers) {
        class_2540 b = actionHeader(sessionId, actionId, VellumProtocol.ACTION_TEXT);
        b.method_10814(value == null ? "" : value);
        b.method_52997(modifiers);
        return snapshot(b);
    }

    /** One on-screen rectangle already occupied, in scaled-GUI pixels ({@code kind} = an {@code OCCUPIED_*} value). */
    public record OccupiedRect(int kind, int x, int y, int w, int h) {}

    /** The client's scaled-GUI viewport + the on-screen rects already occupied, so the server can lay its scenes out around
     *  them. Negative sizes and coordinates are clamped to zero. */
    public static VellumC2SPayload viewport(int guiW, int guiH, float guiScale, List<OccupiedRect> rects) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_VIEWPORT);
        b.method_10804(Math.max(0, guiW));
        b.method_10804(Math.max(0, guiH));
        // guiScale is sent as given; only the sizes and coordinates are clamped.
        b.method_52941(guiScale);
        // The count is written before the entries so the reader knows how many five-field records
        // follow. rects must be non-null.
        b.method_10804(rects.size());
        for (OccupiedRect r : rects) {
            // kind is written unclamped; it is expected to be one of the OCCUPIED_* values.
            b.method_52997(r.kind());
            b.method_10804(Math.max(0, r.x()));
            b.method_10804(Math.max(0, r.y()));
            b.method_10804(Math.max(0, r.w()));
            b.method_10804(Math.max(0, r.h()));
        }
        return snapshot(b);
    }

    /** Drops the HUD override of one element, restoring it to its server layout. */
    public static VellumC2SPayload hudOverrideReset(String id) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_HUD_OVERRIDE);
        b.method_10814(id == null ? "" : id);
        // true marks a reset and nothing follows it. hudOverride writes false at this point and
        // then the override fields.
        b.method_52964(true);
        return snapshot(b);
    }

    /** One element's HUD override; the placement is only written when {@code hasPos} is set. */
    public static VellumC2SPayload hudOverride(String id, boolean hasPos, int anchor, int x, int y, boolean hidden, float opacity) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_HUD_OVERRIDE);
        b.method_10814(id == null ? "" : id);
        b.method_52964(false);
        b.method_52964(hasPos);
        // anchor, x and y are present only when hasPos is true, so a reader must check the flag
        // before reading them.
        if (hasPos) {
            b.method_52997(anchor);
            // x and y are not clamped here, unlike in viewport, so negative positions are sent as
            // they are.
            b.method_53002(x);
            b.method_53002(y);
        }
        b.method_52964(hidden);
        b.method_52941(opacity);
        return snapshot(b);
    }

    /** Asks the server to push these resource ids. */
    public static VellumC2SPayload resourceWant(List<String> ids) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_RESOURCE_WANT);
        b.method_10804(ids.size());
        // Unlike the other builders, null ids are not mapped to empty strings. Both the list and
        // its elements must be non-null.
        for (String id : ids) b.method_10814(id);
        return snapshot(b);
    }

    /** An overlay surface opened/closed client-side ({@code state} = {@code OVERLAY_OPENED} / {@code OVERLAY_CLOSED}). */
    public static VellumC2SPayload overlayState(String id, int state) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_OVERLAY_STATE);
        b.method_10814(id == null ? "" : id);
        b.method_52997(state);
        return snapshot(b);
    }

    /** A keybind action fired for this slot. */
    public static VellumC2SPayload actionFired(int slot) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_ACTION_FIRED);
        b.method_10804(slot);
        return snapshot(b);
    }

    /** The player clicked a HUD element. */
    public static VellumC2SPayload hudClick(String id) {
        class_2540 b = newBuf();
        b.method_52997(VellumProtocol.C2S_HUD_CLICK);
        b.method_10814(id == null ? "" : id);
        return snapshot(b);
    }

    private static class_2540 newBuf() {
        // An unpooled buffer grows as fields are written, so no size has to be computed up front.
        return new class_2540(Unpooled.buffer());
    }

    /**
     * Copies the readable bytes into a fresh array and then releases the buffer. The payload no
     * longer needs the buffer, and the buffer must not be used again.
     */
    private static VellumC2SPayload snapshot(class_2540 b) {
        byte[] body = new byte[b.readableBytes()];
        b.method_52979(body);
        b.release();
        return new VellumC2SPayload(body);
    }
}
