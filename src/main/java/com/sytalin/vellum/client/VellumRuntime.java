package com.sytalin.vellum.client;

import com.sytalin.vellum.client.hud.HudEditScreen;
import com.sytalin.vellum.client.hud.VellumHud;
import com.sytalin.vellum.client.hud.VellumToasts;
import com.sytalin.vellum.client.hud.VellumViewport;
import com.sytalin.vellum.client.keys.VellumKeySlots;
import com.sytalin.vellum.client.menu.VellumMenuManager;
import com.sytalin.vellum.client.net.V8Message;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.overlay.VellumOverlays;
import com.sytalin.vellum.client.res.VellumResources;
import com.sytalin.vellum.client.scene.VellumThemes;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Vellum v8 client runtime: holds the viewport, the HUD, overlays and toasts,
 * dispatches every inbound {@link V8Message} to them, drives them from the client
 * tick, and draws them every frame.
 *
 * <p>The loader feeds it tick / render / chat-click / payload through {@link VellumBootstrap}.
 */
public final class VellumRuntime {

    private static final Logger LOGGER = LoggerFactory.getLogger("VellumRuntime");

    public static final VellumRuntime INSTANCE = new VellumRuntime();

    public final VellumViewport viewport = new VellumViewport();
    public final VellumHud hud = new VellumHud();
    public final VellumToasts toasts = new VellumToasts();
    public final VellumOverlays overlays = new VellumOverlays();

    /**
     * Null means no level has been seen yet. The level-change check in tick is then skipped, so
     * the first level seen never closes overlays.
     */
    private class_638 lastLevel;
    private boolean wasDead;

    private VellumRuntime() {}

    /** A connection is now active. */
    public void onJoin(class_310 mc) {
        // State is cleared on join as well as on disconnect, so a join always starts empty
        // whatever the previous connection left.
        clearConnectionState();
        VellumKeySlots.onJoin(VellumKeySlots.currentServerAddress(mc));
        this.lastLevel = mc.field_1687;
        // Reset so that the first death on the new connection counts as a transition in tick.
        this.wasDead = false;
    }

    /** Follow-on once HELLO has been sent. */
    public void afterHello(class_310 mc) {
        viewport.onJoin(mc);
    }

    /** The connection dropped. */
    public void onDisconnect() {
        clearConnectionState();
        VellumKeySlots.onDisconnect();
        viewport.onDisconnect();
        this.lastLevel = null;
    }

    private void clearConnectionState() {
        overlays.reset();
        hud.reset();
        toasts.reset();
        VellumResources.reset();
        VellumThemes.clearServerThemes();
    }

    /** Drive the viewport, overlays and key slots from the client tick. */
    public void tick(class_310 mc) {
        // Until both fields are set, the whole tick is skipped, and wasDead and lastLevel stay
        // unchanged.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        viewport.tick(mc);
        // Close all overlays on death or when the level changes.
        boolean dead = mc.field_1724.method_29504();
        // Edge-triggered: overlays close once on the tick the death begins, not on every tick
        // while dead.
        if (dead && !wasDead) {
            overlays.closeAll();
        }
        wasDead = dead;
        // Compared by identity, so a different level object counts as a change even if it is the
        // same dimension.
        if (lastLevel != null && mc.field_1687 != lastLevel) {
            overlays.closeAll();
        }
        lastLevel = mc.field_1687;
        overlays.tick(mc);
        // `edit` requests the HUD editor screen.
        boolean edit = VellumKeySlots.tick(this::fireSlot);
        // The editor only opens when no screen is showing; otherwise this tick's request is not
        // kept.
        if (edit && mc.field_1755 == null) {
            mc.method_1507(new HudEditScreen(hud, viewport));
        }
    }

    /** A Vellum key slot was pressed. */
    private void fireSlot(int slot) {
        // A slot with no binding does nothing.
        V8Message.KeyBind b = VellumKeySlots.binding(slot);
        if (b == null) {
            return;
        }
        // Behaviour 0 toggles an overlay, 1 hides or shows a HUD element, and 2 sends the slot
        // number to the server.
        switch (b.behaviour()) {
            case VellumProtocol.KEY_TOGGLE_OVERLAY -> overlays.toggle(b.target());
            case VellumProtocol.KEY_TOGGLE_HUD -> hud.toggleHidden(b.target());
            // Notify the server.
            case VellumProtocol.KEY_NOTIFY_SERVER -> VellumNet.send(VellumPackets.actionFired(slot));
            default -> LOGGER.debug("Vellum: unknown key behaviour {} on slot {}", b.behaviour(), slot);
        }
    }

    /** Execute an action string. {@code overlay:<id>} toggles an overlay, {@code server} notifies the server. */
    public void fireAction(String action, String id) {
        // A null or empty action does nothing, and any action that is neither "overlay:" nor
        // "server" is ignored. For example, "overlay:shop" toggles the overlay "shop".
        if (action == null || action.isEmpty()) {
            return;
        }
        if (action.startsWith("overlay:")) {
            overlays.toggle(action.substring("overlay:".length()));
        } else if (action.equals("server")) {
            VellumNet.send(VellumPackets.hudClick(id));
        }
    }

    /** Draw the HUD, overlays and toasts. */
    public void renderHud(class_332 g, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        // Size is read every frame, so a window resize is picked up on the next frame.
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Later calls draw over earlier ones, so toasts sit above overlays, and overlays above the
        // HUD.
        hud.render(g, mc, w, h, viewport, partialTick);
        overlays.render(g, w, h, partialTick);
        toasts.render(g, w, h, partialTick);
    }

    /** Left-click in the chat screen. */
    public boolean chatClick(double mx, double my, int button) {
        // Only button 0 is handled; other buttons are never consumed.
        if (button != 0) {
            return false;
        }
        // Hit tests run from top layer down: toasts, then overlays, then HUD widgets. The first
        // hit wins, and an overlay without focusOnOpen lets the click fall through to the HUD.
        VellumToasts.Toast t = toasts.at(mx, my);
        if (t != null) {
            toasts.dismiss(t);
            fireAction(t.def().action(), t.def().id());
            return true;
        }
        VellumOverlays.Overlay o = overlays.at(mx, my);
        if (o != null && o.def().focusOnOpen()) {
            overlays.focus(o);
            return true;
        }
        VellumHud.Widget w = hud.clickable(mx, my);
        if (w != null) {
            fireAction(w.def().action(), w.def().id());
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- dispatch

    /** Route one inbound v8 message to the owning subsystem. */
    public void dispatch(V8Message m, VellumMenuManager menus) {
        // Unmatched message types, like Presence, are dropped without effect.
        if (m instanceof V8Message.HudSet s) {
            hud.set(s);
        } else if (m instanceof V8Message.HudRemove r) {
            hud.remove(r.id());
        } else if (m instanceof V8Message.HudOverrides o) {
            // One overrides message applies to both the HUD and the overlays.
            hud.setOverrides(o.overrides());
            overlays.setOverrides(o.overrides());
        } else if (m instanceof V8Message.OverlaySet s) {
            overlays.set(s);
        } else if (m instanceof V8Message.OverlayRemove r) {
            overlays.remove(r.id());
        } else if (m instanceof V8Message.OverlayOpen o) {
            overlays.open(o.id(), o.focus());
        } else if (m instanceof V8Message.OverlayClose c) {
            overlays.close(c.id());
        } else if (m instanceof V8Message.Toast t) {
            toasts.show(t);
        } else if (m instanceof V8Message.ToastLayout l) {
            toasts.setLayout(l);
        } else if (m instanceof V8Message.KeyBind b) {
            VellumKeySlots.bind(b);
        } else if (m instanceof V8Message.KeyUnbind u) {
            VellumKeySlots.unbind(u.slot());
        } else if (m instanceof V8Message.Presence) {
            // Presence needs no client-side handling.
        } else if (m instanceof V8Message.ScenePatch p) {
            // A patch names its scene by session id; menus are asked first, then overlays.
            if (!menus.patchScene(p.sessionId(), p.patches())) {
                overlays.patch(p.sessionId(), p.patches());
            }
        } else if (m instanceof V8Message.ThemeSet t) {
            VellumThemes.putServerTheme(t.themeId(), t.json());
        } else if (m instanceof V8Message.ResourceOffer o) {
            VellumResources.onOffer(o);
        } else if (m instanceof V8Message.ResourceChunk c) {
            VellumResources.onChunk(c);
        }
    }
}
