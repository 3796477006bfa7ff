/*
 * Drives the slot menu through one session. The server opens menu 7 with three slots, and the test
 * checks the screen, the single background, the item and tooltip draw lines, and the fallbacks for
 * an unknown or invalid item id. It then updates a slot and the title, and checks the click and
 * close packets sent back.
 */
package com.sytalin.vellum.client.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.Wire;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;

import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 3: the slot menu. */
class MenuTest {
    private static String hex(VellumC2SPayload p) {
        return HexFormat.of().formatHex(p.data());
    }

    @Test
    void slotMenuOpensDrawsUpdatesAndReportsClicksAndClose() {
        Host.rejoin();
        List<String> open = Host.run("s2c " + Wire.menuOpen(7, 2, "{\"text\":\"Shop\"}",
                        Wire.slot(0, "minecraft:diamond", "{\"text\":\"Gem\"}", List.of("\"Shiny\""), 5, 0, true, true),
                        Wire.slot(1, "minecraft:nope", "", List.of(), 1, 0, false, true),
                        Wire.slot(2, "Bad Id!", "", List.of(), 0, 0, false, true)),
                "screen", "mouse 140 115", "render");
        // The title is given as JSON text and shown as its plain string.
        assertEquals("screen MenuSnapshotScreen \"Shop\"", open.get(0));
        // One background, under the panel: the items are not covered.
        assertTrue(open.get(1).startsWith("texture minecraft:textures/gui/inworld_menu_background.png"));
        assertEquals(1, open.stream().filter(l -> l.contains("menu_background")).count());
        // Slots sit 18 pixels apart. An unknown id draws as a barrier, an id that is not valid
        // draws as stone, and the tooltip lists the name and then the lore.
        assertTrue(open.containsAll(List.of("text 133 95 #fff0f0f5 \"Shop\" shadow", "item 133 110 minecraft:diamond x5 glint",
                "item 151 110 minecraft:barrier x1", "item 169 110 minecraft:stone x1", "tooltip 140 115 \"Gem\" | \"Shiny\"")));

        // A title that is no JSON text shows as raw text.
        List<String> updated = Host.run("s2c " + Wire.slotUpdate(7, Wire.slot(0, "minecraft:emerald", "", List.of(), 3, 0, false, true)),
                "s2c " + Wire.title(7, "{oops"), "render");
        assertTrue(updated.containsAll(List.of("item 133 110 minecraft:emerald x3", "text 133 95 #fff0f0f5 \"{oops\" shadow")));

        // The click at 155,115 falls on slot 1. Escape sends closed(7) before the screen shuts.
        assertEquals(List.of("c2s " + hex(VellumPackets.click(7, 1, 1, true)), "c2s " + hex(VellumPackets.closed(7)), "screen none"),
                Host.run("click 155 115 1 1", "key 256", "screen"));
        // A close from the server shuts the screen without sending closed back.
        assertEquals(List.of("screen none"), Host.run("s2c " + Wire.menuOpen(9, 1, "\"X\""), "s2c " + Wire.close(9), "screen"));
    }
}
