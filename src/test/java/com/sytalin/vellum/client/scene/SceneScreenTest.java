package com.sytalin.vellum.client.scene;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;

import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 4: a scene menu opened, replaced, patched, clicked and closed through the host. */
class SceneScreenTest {
    static final int W = 0xFFFFFFFF;

    static String hex(VellumC2SPayload p) {
        return HexFormat.of().formatHex(p.data());
    }

    static Node text(String id, int y, String s) {
        return label(id, 0, y, 100, 9, "\"" + s + "\"", W, false, 0, 1f);
    }

    /** 387x200 canvases sit at (20, 20) on the 427x240 GUI, one screen pixel per unit. */
    static Scene shop(String title, String lbl) {
        Item stone = item("minecraft:stone", "", List.of(), 1, 0, false, "", "");
        return scene(9, "\"" + title + "\"", 387, 200, "",
                text("lbl", 0, lbl),
                button("buy", 0, 20, 60, 20, "\"Buy\"", 0xFF333333, 0xFF555555, W, true),
                itemGrid("g", 100, 0, 54, 18, 3, 1, 18, cell(0, stone, true), cell(1, stone, true)),
                tabs("t", 200, 0, 100, 40, 0, tab("\"One\"", ""), tab("\"Two\"", "")),
                textField("f", 0, 50, 100, 14, "", "\"...\"", 0xFF000000, 0xFF888888, W, 0, true, true, false, "", 0, ""),
                scrollList("log", 0, 80, 100, 10, 10, false, 0, text("r1", 0, "r1")),
                label("x", 200, 80, 100, 9, "\"gone\"", W, false, 0, 1f));
    }

    static boolean drew(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    @Test
    void sceneMenuOpensUpdatesPatchesActsAndCloses() {
        Host.rejoin();
        List<String> out = Host.run("s2c " + sceneOpen(shop("Shop", "v1")), "screen", "render");
        assertTrue(out.contains("screen VellumSceneScreen \"Shop\""), out::toString);
        assertTrue(out.contains("fill 20 40 80 60 #ff333333") && drew(out, "text 20 20 #ffffffff \"v1\""), out::toString);

        out = Host.run("s2c " + sceneUpdate(shop("Shop 2", "v2")), "screen", "render");
        assertTrue(out.contains("screen VellumSceneScreen \"Shop 2\"") && drew(out, "\"v2\""), out::toString);

        out = Host.run("s2c " + scenePatch(9, append("log", text("r2", 0, "r2")), replace("lbl", text("lbl", 0, "v3")),
                remove("x"), setText("f", "typed"), scrollEnd("log")), "render");
        // Scrolled to the end: r2 sits at the list's top minus the 8 units the two rows overflow it by.
        assertTrue(drew(out, "\"v3\"") && drew(out, "text 24 73 #ffffffff \"typed\"")
                && drew(out, "text 20 92 #ffffffff \"r1\"") && drew(out, "text 20 101 #ffffffff \"r2\""), out::toString);
        assertFalse(drew(out, "\"gone\"") || drew(out, "\"v1\""), out::toString);

        List<String> sent = Host.sent(Host.run("click 30 45", "click 125 25", "press 125 25", "release 145 25",
                "click 280 25", "click 30 75", "key 259", "type !", "key 257 1"));
        assertEquals(List.of(hex(VellumPackets.actionClick(9, "buy", 0, 0)), hex(VellumPackets.actionGridClick(9, "g", 0, 0, 0)),
                hex(VellumPackets.actionDrag(9, "g", 0, 1, 0, 0)), hex(VellumPackets.actionTabSelect(9, "t", 1, 0)),
                hex(VellumPackets.actionText(9, "f", "type!", 1))), sent);
        assertTrue(drew(Host.run("render"), "fill 270 20 319 36 #ff30303c"), "the clicked tab shows selected at once");

        // The first Escape only leaves the field; the second closes, and the close goes out once.
        sent = Host.sent(Host.run("key 256", "screen", "key 256", "screen"));
        assertEquals(List.of(hex(VellumPackets.closed(9))), sent);
        assertTrue(Host.run("screen").contains("screen none"));

        out = Host.run("s2c " + sceneOpen(shop("Shop", "v1")), "s2c " + close(9), "screen");
        assertEquals(List.of("screen none"), out);
    }

    @Test
    void aGridPressResolvesOnReleaseIntoAClickADragOrNothing() {
        Host.rejoin();
        // A press on the empty cell 2 or a release off the grid sends nothing; cell 0 to cell 2 with
        // the right button and shift held is a drag.
        List<String> sent = Host.sent(Host.run("s2c " + sceneOpen(shop("Shop", "v1")), "render", "press 160 25", "release 125 25",
                "press 125 25", "release 125 60", "press 125 25 1 1", "drag 150 25 1 1", "release 165 25 1 1", "mouse 0 0"));
        assertEquals(List.of(hex(VellumPackets.actionDrag(9, "g", 0, 2, 1, 1))), sent);
    }
}
