package com.sytalin.vellum.client.overlay;

import com.sytalin.vellum.client.hud.Anchor;
import com.sytalin.vellum.client.net.V8Message;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.scene.SceneView;
import com.sytalin.vellum.client.scene.VPatch;
import com.sytalin.vellum.client.scene.VScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;

/**
 * Client store + lifecycle for {@code OVERLAY_SET} overlays: registry,
 * open/close + modal screen hosting, persisted position, and live tree
 * patching/updates. {@link SceneView} renders and {@link OverlayFocusScreen}
 * provides input focus while modal.
 *
 * Accepted layouts arrive through {@link #setOverrides} (id-scoped
 * {@code overlay:<id>} entries). Open state isn't persisted.
 */
public final class VellumOverlays {

    /** Every overlay renders at {@link #SCALE}; multiplied into the scene size. */
    static final float SCALE = 1.0f;

    /**
     * Override ids take the form "overlay:<id>". For example, "overlay:map" is stored under "map".
     */
    public static final String OVERRIDE_PREFIX = "overlay:";

    public static final class Overlay {
        V8Message.OverlaySet def;
        final SceneView view;
        boolean open;
        boolean modal;        // should be hosted in the focus screen
        boolean focused;      // it actually holds focus now (drives modal screen)
        /**
         * {left, top} pixel position while a drag is in progress, else null (the
         * persisted anchor/offset wins).
         */
        int[] dragPos;

        Overlay(V8Message.OverlaySet def) {
            this.def = def;
            this.view = new SceneView(def.scene());
        }

        public V8Message.OverlaySet def() { return def; }
        public SceneView view() { return view; }

        int w() { return Math.round(def.scene().canvasWidth() * SCALE); }
        int h() { return Math.round(def.scene().canvasHeight() * SCALE); }
    }

    /**
     * Insertion order is z-order: open moves an overlay to the end, so it draws last and wins hit
     * tests.
     */
    private final Map<String, Overlay> defs = new LinkedHashMap<>();
    private final Map<String, V8Message.HudOverride> overrides = new HashMap<>();

    public void set(V8Message.OverlaySet entry) {
        Overlay o = defs.get(entry.id());
        if (o == null) {
            o = new Overlay(entry);
            // A close request from the view closes this overlay.
            final Overlay created = o;
            // The id is read when the handler runs. Because set keeps the same Overlay for an id,
            // this stays valid across updates.
            o.view.setCloseHandler(() -> close(created.def.id()));
            defs.put(entry.id(), o);
        } else {
            // An update keeps the existing view, open and modal flags, and z-position; only the
            // def and scene change.
            o.def = entry;
            o.view.setScene(entry.scene());
        }
    }

    public void remove(String id) {
        Overlay o = defs.get(id);
        // Closed before removal so the focus screen is left and the close state is sent.
        if (o != null) { close(id); defs.remove(id); }
    }

    public Overlay get(String id) { return defs.get(id); }

    public boolean isOpen(String id) {
        Overlay o = defs.get(id);
        return o != null && o.open;
    }

    /**
     * Open an overlay. {@code focus} requests a modal open and is OR'd with the
     * overlay's own {@code focusOnOpen} flag; on an already open overlay it
     * makes it modal. Modal overlays are hosted in the focus screen.
     */
    public void open(String id, boolean focus) {
        Overlay o = defs.get(id);
        if (o == null) return;
        if (!o.open) {
            o.open = true;
            // Modality is decided only on the closed-to-open transition. A repeat open can make an
            // overlay modal but never clears modality.
            o.modal = o.def.focusOnOpen() || focus;
            // Raise to front (last in iteration order).
            defs.remove(id); defs.put(id, o);
            // Sent only on an actual open; a repeat open sends nothing.
            VellumNet.send(VellumPackets.overlayState(id, VellumProtocol.OVERLAY_OPENED));
        } else if (focus) {
            o.modal = true;
        }
        if (o.modal) host(o);
    }

    public void close(String id) {
        Overlay o = defs.get(id);
        if (o == null || !o.open) return;
        o.open = false;
        o.modal = false;
        o.dragPos = null;
        o.view.clearFocus();
        if (o.focused) {
            o.focused = false;
            class_310 mc = class_310.method_1551();
            // Only this overlay's own focus screen is left. A different screen, including another
            // overlay's focus screen, stays.
            if (mc.field_1755 instanceof OverlayFocusScreen fs && fs.overlay() == o) mc.method_1507(null);
        }
        // Sent only when the overlay was open; closing a closed or unknown id sends nothing.
        VellumNet.send(VellumPackets.overlayState(id, VellumProtocol.OVERLAY_CLOSED));
    }

    public void toggle(String id) {
        Overlay o = defs.get(id);
        if (o == null) return;
        if (o.open) close(id);
        else open(id, false);
    }

    /**
     * Give {@code o} focus: if it is open and opted into focus-on-open, make it
     * modal and host it in the focus screen.
     */
    public void focus(Overlay o) {
        if (o.open && o.def.focusOnOpen()) { o.modal = true; host(o); }
    }

    /** Put the focus screen on {@code o} and enter its first field if none is focused. */
    private void host(Overlay o) {
        // Set before the screen switch. The new screen's init then sets it again from open.
        o.focused = true;
        if (!o.view.hasFocusedField()) o.view.focusFirstField();
        class_310 mc = class_310.method_1551();
        // Don't double-host: if we're already on this overlay's focus screen, leave it.
        if (!(mc.field_1755 instanceof OverlayFocusScreen fs) || fs.overlay() != o) {
            mc.method_1507(new OverlayFocusScreen(this, o));
        }
    }

    /** Called by {@link OverlayFocusScreen#method_25432} when its screen closes. */
    void onFocusScreenRemoved(Overlay o) {
        o.focused = false;
        o.dragPos = null;
    }

    /**
     * Per-tick driver: an open modal overlay that is neither focused nor hosted
     * by the current screen is closed. Skipped while a {@code class_407} screen
     * is shown.
     */
    public void tick(class_310 mc) {
        if (defs.isEmpty()) return;
        if (mc.field_1755 instanceof class_407) return;
        for (Overlay o : new ArrayList<>(defs.values())) {
            if (!o.open || !o.modal) continue;
            if (o.focused) continue; // hosted right now
            // A modal overlay whose focus screen was replaced by another screen gets closed here.
            if (mc.field_1755 instanceof OverlayFocusScreen fs && fs.overlay() == o) continue;
            close(o.def.id());
        }
    }

    /** Close every open overlay. */
    public void closeAll() {
        for (String id : new ArrayList<>(defs.keySet())) close(id);
    }

    /** Drop everything: leave the focus screen, clear defs and overrides. */
    public void reset() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof OverlayFocusScreen) mc.method_1507(null);
        defs.clear();
        overrides.clear();
    }

    /** Replace the override set; accepts the id-scoped overlay entries that carry a position. */
    public void setOverrides(List<V8Message.HudOverride> list) {
        overrides.clear();
        for (V8Message.HudOverride o : list) {
            // Entries without a position, or without the prefix, are dropped. For duplicate ids,
            // the last entry wins.
            if (o.id().startsWith(OVERRIDE_PREFIX) && o.hasPos()) {
                overrides.put(o.id().substring(OVERRIDE_PREFIX.length()), o);
            }
        }
    }

    /**
     * Pixel x,y of an overlay: dragPos → accepted layout (clamped on-screen) →
     * def anchor and offsets.
     */
    public int x(Overlay o, int screenW) {
        if (o.dragPos != null) return o.dragPos[0];
        V8Message.HudOverride p = overrides.get(o.def.id());
        int x = p != null
                ? Anchor.resolveX(p.anchor(), p.x(), screenW, o.w())
                : Anchor.resolveX(o.def.anchor(), o.def.offX(), screenW, o.w());
        // Only the override path is clamped.
        return p != null ? clamp(x, screenW - o.w()) : x;
    }

    public int y(Overlay o, int screenH) {
        if (o.dragPos != null) return o.dragPos[1];
        V8Message.HudOverride p = overrides.get(o.def.id());
        int y = p != null
                ? Anchor.resolveY(p.anchor(), p.y(), screenH, o.h())
                : Anchor.resolveY(o.def.anchor(), o.def.offY(), screenH, o.h());
        return p != null ? clamp(y, screenH - o.h()) : y;
    }

    /**
     * A negative max (overlay larger than the screen) collapses the range to 0.
     */
    private static int clamp(int v, int max) { return Math.max(0, Math.min(Math.max(0, max), v)); }

    /**
     * True if the point lands on {@code o}'s drag-handle strip: the top
     * {@code dragHandle} rows of the overlay. A zero or negative handle has no
     * strip, so nothing drags.
     */
    boolean onHandle(Overlay o, double mx, double my, int screenW, int screenH) {
        int handle = Math.round(o.def.dragHandle() * SCALE);
        if (handle <= 0) return false;
        int x = x(o, screenW), y = y(o, screenH);
        // Left and top edges are inclusive, right and bottom exclusive. The strip never extends
        // past the overlay; for example, handle 20 on h 12 gives 12 rows.
        return mx >= x && mx < x + o.w() && my >= y && my < y + Math.min(handle, o.h());
    }

    /**
     * Live drag: snap-free, but clamped on-screen so the pane can't be flung
     * out of reach.
     */
    void dragTo(Overlay o, int x, int y, int screenW, int screenH) {
        o.dragPos = new int[] { clamp(x, screenW - o.w()), clamp(y, screenH - o.h()) };
    }

    /**
     * Persist the finished drag as an offset from the def's anchor, store it as
     * the local override, send it to the server and clear dragPos.
     */
    void commitDrag(Overlay o, int screenW, int screenH) {
        if (o.dragPos == null) return;
        // The offset is measured from the def's anchor, whatever anchor an earlier override used.
        int anchor = Anchor.clamp(o.def.anchor());
        int offX = o.dragPos[0] - Anchor.baseX(anchor, screenW, o.w());
        int offY = o.dragPos[1] - Anchor.baseY(anchor, screenH, o.h());
        // Cleared before storing the override, so the next x/y call takes the override path, which
        // is clamped.
        o.dragPos = null;
        String key = OVERRIDE_PREFIX + o.def.id();
        V8Message.HudOverride p = new V8Message.HudOverride(key, true, anchor, offX, offY, false, 1f);
        // Stored locally as well as sent, so the new position applies without waiting for the
        // server.
        overrides.put(o.def.id(), p);
        VellumNet.send(VellumPackets.hudOverride(key, true, anchor, offX, offY, false, 1f));
    }

    /** Reset affordance: wipe the saved position and let the def win again. */
    void resetPosition(Overlay o) {
        o.dragPos = null;
        overrides.remove(o.def.id());
        VellumNet.send(VellumPackets.hudOverrideReset(OVERRIDE_PREFIX + o.def.id()));
    }

    // ------------------------------------------------------------------
    // Protocol v8: scene ownership + live updates for OVERLAY_SET, looked up
    // by the scene's session id. Patches and scene updates mutate the live view
    // in place.

    private Overlay bySession(long sessionId) {
        // Linear scan in z-order; the first match wins, and null means no overlay owns this
        // session.
        for (Overlay o : defs.values()) if (o.view.sessionId() == sessionId) return o;
        return null;
    }

    /**
     * Apply an in-place patch to an overlay's live scene. Returns whether a
     * target overlay was found.
     */
    public boolean patch(long sessionId, List<VPatch> patches) {
        Overlay o = bySession(sessionId);
        if (o == null) return false;
        // Only the live view is patched. The def keeps its scene.
        o.view.applyPatches(patches);
        return true;
    }

    /** Replace an overlay's whole scene in place, keeping the rest of its def. */
    public boolean updateScene(VScene scene) {
        Overlay o = bySession(scene.sessionId());
        if (o == null) return false;
        V8Message.OverlaySet d = o.def;
        o.def = new V8Message.OverlaySet(d.id(), d.anchor(), d.offX(), d.offY(),
                d.focusOnOpen(), d.closeOnEscape(), d.dragHandle(), scene);
        o.view.setScene(scene);
        return true;
    }

    /** Close the overlay owned by this session; returns false if unknown. */
    public boolean closeBySession(long sessionId) {
        Overlay o = bySession(sessionId);
        if (o == null) return false;
        close(o.def.id());
        return true;
    }

    /**
     * Draw every open overlay. The overlay hosted by the current
     * {@link OverlayFocusScreen} is skipped - that screen draws it.
     */
    public void render(class_332 g, int screenW, int screenH, float partialTick) {
        if (defs.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        Overlay hosted = mc.field_1755 instanceof OverlayFocusScreen fs ? fs.overlay() : null;
        for (Overlay o : defs.values()) {
            // The hosted overlay is skipped because its screen draws it with the real mouse, which
            // avoids drawing it twice.
            if (!o.open || o == hosted) continue;
            // Far-off mouse position: non-hosted overlays show no hover state.
            o.view.render(g, x(o, screenW), y(o, screenH), SCALE, -1_000_000.0, -1_000_000.0, partialTick);
        }
    }

    /** Topmost open overlay under the point, or null. */
    public Overlay at(double mx, double my) {
        Overlay hit = null;
        for (Overlay o : defs.values()) if (o.open && o.view.contains(mx, my)) hit = o;
        return hit; // iteration order → the last opened wins
    }
}
