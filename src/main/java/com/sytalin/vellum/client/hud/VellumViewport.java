/*
 * Tracks the GUI size, the GUI scale and a list of screen rectangles covered by the hotbar, status
 * bars, boss bars, sidebar objective, chat and an optional minimap, and sends them to the server.
 * onJoin() sets the active flag, detects a minimap mod, recomputes and sends at once. tick()
 * recomputes every tick and bumps version on any change; while active, it schedules a send
 * DEBOUNCE_MS after the latest change. onDisconnect() stops sending, empties the rectangle list
 * and bumps version.
 */
package com.sytalin.vellum.client.hud;

import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;

import java.util.ArrayList;
import java.util.List;

/** Reports the GUI size and the GUI-pixel rects of the vanilla HUD elements to
 *  the server — recomputed every tick, sent on join and, after a change,
 *  debounced by 250 ms. */
public final class VellumViewport {
    /**
     * Each new change pushes the deadline forward: a change at t=1000 schedules 1250, and another
     * at 1100 moves it to 1350, so a burst is sent once.
     */
    private static final long DEBOUNCE_MS = 250;

    /** {@code mod id, anchored side} — ordered; the first one loaded owns the corner. */
    private static final String[][] MINIMAPS = {
            {"xaerominimap", "left"}, {"xaerominimapfair", "left"},
            {"journeymap", "right"}, {"voxelmap", "right"},
            {"ftbchunks", "right"}, {"antiqueatlas", "right"},
    };
    private static final int MINIMAP_SIZE = 72;
    /**
     * For example, h = 300 gives round(81) = 81, which beats the 72 minimum.
     */
    private static final double JOURNEYMAP_SIZE_RATIO = 0.27;

    private List<VellumPackets.OccupiedRect> occupied = List.of();
    private int version;
    /**
     * The initial -1 values make the first recompute report a size change.
     */
    private int guiW = -1, guiH = -1;
    private double guiScale = -1;

    private boolean active;
    /**
     * -1 means no send is pending; tick() only sends when this is positive.
     */
    private long sendAt = -1;
    private String minimapSide;
    private boolean journeymap;

    public List<VellumPackets.OccupiedRect> occupied() { return occupied; }
    public int version() { return version; }
    public int guiW() { return guiW; }
    public int guiH() { return guiH; }

    public void onJoin(net.minecraft.class_310 mc) {
        active = true;
        minimapSide = detectMinimap();
        journeymap = com.sytalin.vellum.client.VellumPlatform.isModLoaded("journeymap");
        recompute(mc);
        send();
    }

    public void onDisconnect() {
        active = false;
        sendAt = -1;
        occupied = List.of();
        version++;
    }

    public void tick(net.minecraft.class_310 mc) {
        // Without a world or player, nothing is recomputed and any pending send waits.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        boolean changed = recompute(mc);
        long now = net.minecraft.class_156.method_658();
        if (changed && active) sendAt = now + DEBOUNCE_MS;
        // While inactive, changes still update the fields and version but are not sent.
        if (active && sendAt > 0 && now >= sendAt) send();
    }

    private void send() {
        // Cleared before sending so one scheduled send fires only once.
        sendAt = -1;
        com.sytalin.vellum.client.net.VellumNet.send(
                VellumPackets.viewport(guiW, guiH, (float) guiScale, occupied));
    }

    private boolean recompute(net.minecraft.class_310 mc) {
        net.minecraft.class_1041 win = mc.method_22683();
        int w = win.method_4486(), h = win.method_4502();
        double s = win.method_4495();
        boolean sizeChanged = w != guiW || h != guiH || s != guiScale;
        guiW = w; guiH = h; guiScale = s;

        List<VellumPackets.OccupiedRect> next = compute(mc, w, h);
        boolean rectsChanged = !next.equals(occupied);
        // The stored list is only replaced on change, as an unmodifiable copy.
        if (rectsChanged) occupied = List.copyOf(next);
        if (rectsChanged || sizeChanged) version++;
        return rectsChanged || sizeChanged;
    }

    private List<VellumPackets.OccupiedRect> compute(net.minecraft.class_310 mc, int w, int h) {
        List<VellumPackets.OccupiedRect> out = new ArrayList<>(6);

        // Vanilla hotbar, treated as always shown.
        out.add(new VellumPackets.OccupiedRect(VellumProtocol.OCCUPIED_HOTBAR, w / 2 - 91, h - 22, 182, 22));

        // Status bars above the hotbar, when the game mode has them.
        if (mc.field_1761 != null && mc.field_1761.method_2908()) {
            // The 27 rows directly above the hotbar, from h-49 to h-22.
            out.add(new VellumPackets.OccupiedRect(VellumProtocol.OCCUPIED_OTHER,
                    w / 2 - 91, h - 49, 182, 27));
        }

        // Boss bars.
        try {
            int bosses = ((com.sytalin.vellum.client.mixin.BossHealthOverlayAccessor)
                    mc.field_1705.method_1740()).vellum$events().size();
            if (bosses > 0) {
                out.add(new VellumPackets.OccupiedRect(VellumProtocol.OCCUPIED_BOSS_BARS,
                        w / 2 - 91, 0, 182, Math.min(3 + 19 * bosses, h / 3 + 19)));
            }
        } catch (Exception ignored) { // accessor is best-effort
        }

        // Sidebar objective.
        VellumPackets.OccupiedRect sidebar = sidebar(mc, w, h);
        if (sidebar != null) out.add(sidebar);

        // Chat (bottom-left); y is clamped non-negative.
        net.minecraft.class_338 chat = mc.field_1705.method_1743();
        double cs = chat.method_1814();
        // The chat width is scaled by the chat scale and padded by 8.
        int chatW = (int) Math.ceil(chat.method_1811() * cs) + 8;
        int chatH = (int) Math.ceil(
                net.minecraft.class_338.method_1818(mc.field_1690.method_41801().method_41753()) * cs);
        out.add(new VellumPackets.OccupiedRect(VellumProtocol.OCCUPIED_CHAT,
                0, Math.max(0, h - 40 - chatH), chatW, chatH));

        // Minimap. JourneyMap's size is estimated from the screen height.
        if (minimapSide != null) {
            int size = journeymap ? Math.max(MINIMAP_SIZE, (int) Math.round(h * JOURNEYMAP_SIZE_RATIO)) : MINIMAP_SIZE;
            int labels = journeymap ? 48 : 24;
            // On the right, w = 320 with size 72 gives x = 240, and the width of size + 8 reaches
            // the screen edge.
            int x = "right".equals(minimapSide) ? w - size - 8 : 0;
            out.add(new VellumPackets.OccupiedRect(VellumProtocol.OCCUPIED_MINIMAP,
                    Math.max(0, x), 0, size + 8, Math.min(h / 2, size + labels)));
        }
        return out;
    }

    /**
     * Chooses the objective in the player's team display slot, if the team maps to one, and
     * otherwise the objective in slot field_45157. The width is the widest of the title and each
     * entry's name plus ": " and score.
     */
    private static VellumPackets.OccupiedRect sidebar(net.minecraft.class_310 mc, int w, int h) {
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        net.minecraft.class_269 sb = mc.field_1687.method_8428();
        net.minecraft.class_266 obj = null;
        net.minecraft.class_268 team = sb.method_1164(mc.field_1724.method_5820());
        if (team != null) {
            net.minecraft.class_8646 slot = net.minecraft.class_8646.method_52622(team.method_1202());
            if (slot != null) obj = sb.method_1189(slot);
        }
        if (obj == null) obj = sb.method_1189(net.minecraft.class_8646.field_45157);
        if (obj == null) return null;

        net.minecraft.class_327 font = mc.field_1772;
        int maxW = font.method_27525(obj.method_1114());
        int colon = font.method_1727(": ");
        int count = 0;
        net.minecraft.class_9022 format = obj.method_55380(net.minecraft.class_9025.field_47567);
        for (net.minecraft.class_9011 e : sb.method_1184(obj)) {
            // Entries for which method_55385 is true are neither measured nor counted.
            if (e.method_55385()) continue;
            // At most 15 entries are counted and measured; the loop stops at the sixteenth.
            if (++count > 15) { count = 15; break; }
            int scoreW = font.method_27525(e.method_55386(e.comp_2130() != null ? e.comp_2130() : format));
            // The ": " width is only added when the score renders with non-zero width.
            maxW = Math.max(maxW, font.method_27525(e.method_55387()) + (scoreW > 0 ? colon + scoreW : 0));
        }
        // Nine pixels per row: 6 rows give total 54, and at h = 240 bottom = 120 + 18 = 138 and
        // top = 138 - 54 - 10 = 74.
        int total = count * 9;
        int bottom = h / 2 + total / 3;
        int top = bottom - total - 10;
        int x = w - maxW - 5;
        return new VellumPackets.OccupiedRect(VellumProtocol.OCCUPIED_SIDEBAR,
                Math.max(0, x), Math.max(0, top), maxW + 5, total + 10);
    }

    private static String detectMinimap() {
        for (String[] m : MINIMAPS) {
            // The first entry in MINIMAPS whose mod is loaded decides the side; null means no
            // minimap rect.
            if (com.sytalin.vellum.client.VellumPlatform.isModLoaded(m[0])) return m[1];
        }
        return null;
    }
}
