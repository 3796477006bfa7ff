package com.sytalin.vellum.client.hud;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumPackets;
import java.util.List;
import org.junit.jupiter.api.Test;

class HudEditScreenTest {
    /** Joins with a 40x10 element "e" at (10, 10) and "f" at (10, 40), then opens the editor by its key. */
    static void openEditor() {
        Host.rejoin();
        Host.run("bind key.vellum.hud_edit key.keyboard.f8", HudTest.el("e", 0, 10, 10, 0, 0, false, ""), HudTest.el("f", 0, 10, 40, 0, 0, false, ""), "key 297", "tick");
        assertEquals(List.of("screen HudEditScreen \"Edit HUD\""), Host.run("screen"));
        Host.run("render");
    }

    static List<String> sent(String... commands) { return Host.sent(Host.run(commands)); }

    static List<String> ov(String id, boolean hasPos, int anchor, int x, int y, boolean hidden, float opacity) {
        return List.of(HudTest.hex(VellumPackets.hudOverride(id, hasPos, anchor, x, y, hidden, opacity)));
    }

    static List<String> reset(String id) { return List.of(HudTest.hex(VellumPackets.hudOverrideReset(id))); }

    @Test
    void editorDragsHidesFadesAndResets() {
        openEditor();
        // grabbed 5,5 into the box and dropped at 295,15: centre 315,20 is in the top-right cell
        assertEquals(ov("e", true, 2, -92, 15, false, 1f), sent("press 15 15", "drag 200 20", "drag 300 20", "release 300 20"));
        assertEquals(ov("e", true, 2, -92, 15, true, 1f), sent("click 300 20 1"));
        assertEquals(List.of(), sent("scroll 300 20 1"));
        assertEquals(ov("e", true, 2, -92, 15, true, 0.9f), sent("scroll 300 20 -1"));
        assertEquals(reset("e"), sent("click 300 20 2"));
        assertEquals(reset("e"), sent("render", "mouse 15 15", "key 82"));
        assertEquals(List.of(), sent("click 15 15"));
        Host.run("click 15 15 1");
        assertEquals(reset("e"), sent("click 120 215"));
        assertEquals(List.of("screen none"), Host.run("click 220 215", "screen"));
    }

    @Test
    void dropSnapsToTheCellHoldingTheCentre() {
        openEditor();
        // centre 142,80 sits on both first breaks (427/3, 240/3): the later cell, middle centre
        assertEquals(ov("f", true, 4, -71, -40, false, 1f), sent("press 15 45", "drag 127 80", "release 127 80"));
        // dragged past the bottom-right corner: clamped on screen, bottom-right with no offset
        assertEquals(ov("e", true, 8, 0, 0, false, 1f), sent("press 15 15", "drag 600 400", "release 600 400"));
        Host.run("key 256");
    }
}
