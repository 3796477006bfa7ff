/*
 * Checks HUD elements through Host's text commands and the draw log it returns. Each el() call
 * builds an s2c hudSet command whose only child is a label showing the element's id, and text()
 * finds that label's draw line again by id. The tests check where anchors and offsets place an
 * element on the 427x240 screen, the draw order by z, which vis bits hide an element, how avoiding
 * elements slide off occupied rects, and what a click with chat open sends.
 */
package com.sytalin.vellum.client.hud;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;
import java.util.HexFormat;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;

class HudTest {
    /** An element showing its id as a label at its top-left. */
    static String el(String id, int anchor, int offX, int offY, int z, int vis, boolean avoid, String action) {
        // Fixes the width at 40 and, through the overload, the height at 10. So anchor 8 with
        // offset -2,-2 draws at 427-40-2 = 385 and 240-10-2 = 228.
        return el(id, anchor, offX, offY, 40, z, vis, avoid, action);
    }

    static String el(String id, int anchor, int offX, int offY, int w, int z, int vis, boolean avoid, String action) {
        return "s2c " + hudSet(id, anchor, offX, offY, w, 10, z, vis, avoid, action, "", label("l", 0, 0, 40, 9, "\"" + id + "\"", 0xffffffff, false, 0, 1f));
    }

    static String text(String id, List<String> draw) {
        // Matches the quoted id followed by the vellum:ui font. It returns null when the element
        // was not drawn, and the visibility checks rely on that.
        return draw.stream().filter(l -> l.endsWith("\"" + id + "\" font=vellum:ui")).findFirst().orElse(null);
    }

    static String hex(VellumC2SPayload p) { return HexFormat.of().formatHex(p.data()); }

    @Test
    void elementsDrawAnchoredOrderedAndFiltered() {
        Host.rejoin();
        class_310 mc = class_310.method_1551();
        // z 9 and 1 set the draw order. vis is 0, 1, 4 and 8 for top, low, chat and scr, and only
        // bar avoids occupied rects.
        Host.run(el("top", 0, 5, 6, 9, 0, false, ""), el("low", 0, 5, 6, 1, 1, false, ""), el("chat", 8, -2, -2, 0, 4, false, ""),
                el("scr", 2, 0, 0, 0, 8, false, ""), el("bar", 7, 0, 0, 0, 0, true, ""));
        List<String> d = Host.run("render");
        assertEquals("text 5 6 #ffffffff \"top\" font=vellum:ui", text("top", d));
        assertTrue(d.indexOf(text("low", d)) < d.indexOf(text("top", d)), "ascending z");
        assertEquals("text 385 228 #ffffffff \"chat\" font=vellum:ui", text("chat", d));
        assertEquals("text 387 0 #ffffffff \"scr\" font=vellum:ui", text("scr", d));
        // bottom centre (193, 230) lies on the hotbar; the nearest clear spot is right of it
        assertEquals("text 306 230 #ffffffff \"bar\" font=vellum:ui", text("bar", d));

        // Key 290 is pressed again after the render so the toggle is back for the steps below. In
        // between, only the vis 1 element is missing.
        d = Host.run("key 290", "render", "key 290");
        assertNull(text("low", d));
        assertNotNull(text("top", d));
        d = Host.run("chat", "render");
        assertNull(text("chat", d));
        assertNull(text("scr", d));
        // Under this screen the vis 4 element comes back while the vis 8 one stays hidden. Setting
        // null afterwards restores the state for the override step.
        mc.method_1507(new class_437(class_2561.method_43470("other")) {});
        d = Host.run("render");
        mc.method_1507(null);
        assertNotNull(text("chat", d));
        assertNull(text("scr", d));

        // The overrides move top to bottom-right, hide low and give bar 0.5 opacity. hudRemove
        // drops chat altogether.
        d = Host.run("s2c " + hudOverrides(hudOverride("top", true, 8, 0, 0, false, 1f), hudOverride("low", false, 0, 0, 0, true, 1f),
                hudOverride("bar", true, 7, 0, 0, false, 0.5f)), "s2c " + hudRemove("chat"), "render");
        assertEquals("text 387 230 #ffffffff \"top\" font=vellum:ui", text("top", d));
        assertNull(text("low", d));
        assertNull(text("chat", d));
        // a manual position is not nudged off the hotbar
        assertEquals("text 193 230 #ffffffff \"bar\" font=vellum:ui", text("bar", d));
        // The opacity appears as the colour command drawn just before the element's text.
        assertEquals("color 1.0 1.0 1.0 0.5", d.get(d.indexOf(text("bar", d)) - 1));
    }

    @Test
    void nudgeSlidesOffASecondRectOrStays() {
        // Occupied at 427x240: hotbar 122,218 182x22; status bars 122,191 182x27; chat 0,110 328x90.
        Host.rejoin();
        // above the bars lands in chat and right runs off screen: the second pass clears chat too
        List<String> d = Host.run(el("two", 6, 130, -15, 150, 0, 0, true, ""), el("none", 7, 0, 0, 200, 0, 0, true, ""), "render");
        // 98 is chat's top edge 110 less the 10-pixel height less 2. The first nudge above the
        // bars still overlapped chat, so a second pass was needed.
        assertEquals("text 130 98 #ffffffff \"two\" font=vellum:ui", text("two", d));
        // nothing clear: the wanted spot is kept
        assertEquals("text 113 230 #ffffffff \"none\" font=vellum:ui", text("none", d));
    }

    @Test
    void chatClickTogglesOverlayOrTellsServer() {
        Host.rejoin();
        Host.run(el("ov", 0, 0, 0, 0, 0, false, "overlay:o"), el("srv", 0, 0, 20, 0, 0, false, "server"),
                "s2c " + overlaySet("o", 4, 0, 0, false, true, 0, scene(3, "\"O\"", 50, 50, "")), "render", "chat");
        // Clicking the overlay:o element toggles overlay o, sending state 0 and then 1. The server
        // element sends hudClick, and a click on no element sends nothing.
        assertEquals(List.of(hex(VellumPackets.overlayState("o", 0))), Host.sent(Host.run("click 1 1")));
        assertEquals(List.of(hex(VellumPackets.overlayState("o", 1))), Host.sent(Host.run("click 1 1")));
        assertEquals(List.of(hex(VellumPackets.hudClick("srv"))), Host.sent(Host.run("click 1 21")));
        assertEquals(List.of(), Host.sent(Host.run("click 1 41")));
        Host.run("key 256");
    }

    @Test
    void battleHidesFlaggedElements() {
        Host.rejoin();
        Host.run(el("b", 0, 0, 0, 0, 0x10, false, ""));
        // The 0x10 bit hides the element only while battle is on.
        assertNull(text("b", Host.run("battle on", "render", "battle off")));
        assertNotNull(text("b", Host.run("render")));
    }
}
