/*
 * Feeds a chunk-map custom node an encoded region blob and checks what it draws and which chunk
 * actions it sends. map() writes the blob field by field into a netty buffer: version, dimension,
 * centre chunk, radius, player chunk, a double, one claim entry, 49 cells and a trailing byte
 * array. mapScene places the blob in a 140x140 custom node of a 401x200 scene, either opened or
 * updated. The first test covers clicks, drags, right-button panning, recentring and zoom; the
 * second sends a truncated blob and a version-1 blob, then a valid one.
 */
package com.sytalin.vellum.client.scene.widget;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

class ChunkMapWidgetTest {
    // The 401x200 canvas sits at 13,20; chunk k of the 140 px map centred on chunk 0 spans x 72 + 22k .. 94 + 22k.
    private static final String TERRAIN = "#ff68912d", MARKER = " #ffffffff";

    /** A radius-3 region around chunk 0,0 with the player in chunk 1,1: chunk 0,0 is Bob's claim
     *  (ref 5), chunk 1,0 is too close to a claim, chunk 2,0 is selected. */
    private static byte[] map(int version, int centerX) {
        ByteBuf raw = Unpooled.buffer();
        class_2540 b = new class_2540(raw);
        b.method_52997(version);
        b.method_10814("minecraft:overworld");
        b.method_53002(centerX);
        b.method_53002(0);
        b.method_10804(3);
        b.method_53002(1);
        b.method_53002(1);
        raw.writeDouble(4);
        b.method_10804(1);
        b.method_10804(5);
        b.method_10814("Bob");
        b.method_10814("Home");
        b.method_53002(0xFF3366CC);
        b.method_52964(false).method_52964(true).method_52964(false);
        // Radius 3 gives a 7x7 grid of 49 cells in row order, so index 24 (3*7+3) is chunk 0,0,
        // the only cell followed by claim ref 5, and index 25 is chunk 1,0.
        for (int i = 0; i < 49; i++) {
            b.method_52997(i == 24 ? 2 : i == 25 ? 6 : 0);
            if (i == 24) b.method_10804(5);
        }
        b.method_52983(new byte[] {0, 0, 0, 4, 0, 0, 0});
        return ByteBufUtil.getBytes(raw);
    }

    private static String mapScene(int kind, byte[] data) {
        Scene s = scene(14, "\"Map\"", 401, 200, "", custom("map", 0, 0, 140, 140, "claiming:chunk_map", data));
        // Kind 5 opens the scene; any other kind sends a full update of it.
        return kind == 5 ? sceneOpen(s) : sceneUpdate(s);
    }

    private static String hex(VellumC2SPayload p) {
        return HexFormat.of().formatHex(p.data());
    }

    private static List<String> sent(String... commands) {
        return Host.sent(Host.run(commands));
    }

    @Test
    void drawsTheRegionAndTurnsInputIntoChunkActions() {
        Host.rejoin();
        List<String> d = Host.run("s2c " + mapScene(5, map(2, 0)), "render");
        assertTrue(d.stream().anyMatch(l -> l.endsWith(TERRAIN)), "terrain");
        assertTrue(d.containsAll(List.of("fill 72 79 94 101 #663366cc", "fill 94 79 116 101 #55ff3030",
                "fill 72 79 94 81 #ff3366cc", "fill 116 79 138 101 #5544ff66", "fill 100 111 110 113" + MARKER,
                "text 19 148 #ffe0e0e0 \"Zoom: 22px\" shadow")), String.join("\n", d));
        assertEquals(List.of(), Host.sent(d), "the whole region is on screen: no pan");

        // x 83 lies in chunk 0's span 72..94, so the click is a grid click on cell 24; dragging to
        // x 105 in chunk 1 reports cells 24 to 25.
        assertEquals(List.of(hex(VellumPackets.actionGridClick(14, "chunk", 24, 0, 0))), sent("click 83 90"));
        assertEquals(List.of(hex(VellumPackets.actionDrag(14, "chunk", 24, 25, 0, 0))),
                sent("press 83 90", "drag 105 90", "release 105 90"));

        // 44 px to the left pans two chunks east, past the region's edge.
        long t0 = System.currentTimeMillis();
        // Button 1 pans instead: 44 px at 22 px a chunk is two chunks, so the player marker moves
        // 44 px, from 100 to 56, and one pan text action is sent.
        d = Host.run("press 83 90 1", "drag 39 90 1", "release 39 90 1", "render");
        assertTrue(d.contains("fill 56 111 66 113" + MARKER));
        assertEquals(List.of(hex(VellumPackets.actionText(14, "pan", "2,0,6", 0))), Host.sent(d));
        assertEquals(List.of(), sent("render"), "the same view is asked for once");

        d = Host.run("click 113 150", "render");
        assertTrue(d.contains("fill 78 89 88 91" + MARKER), "Center recentres on the player");
        // The pan request after recentring is only checked as withheld when it came within 250 ms
        // of the first one.
        if (System.currentTimeMillis() - t0 < 250) assertEquals(List.of(), Host.sent(d), "throttled");

        // One notch up zooms from 22 to 25 px a chunk.
        assertTrue(Host.run("scroll 83 90 1", "render").contains("text 19 148 #ffe0e0e0 \"Zoom: 25px\" shadow"));
        Host.run("s2c " + close(14));
    }

    @Test
    void aBrokenOrForeignBlobShowsUnavailableAndALaterOneKeepsTheView() {
        Host.rejoin();
        byte[] good = map(2, 0);
        Host.run("s2c " + mapScene(5, good), "render");
        // One blob is a byte short and one carries version 1; both must show the unavailable text
        // with no terrain, and the click at 83,90 must send nothing.
        for (byte[] bad : List.of(Arrays.copyOf(good, good.length - 1), map(1, 0))) {
            List<String> d = Host.run("s2c " + mapScene(6, bad), "render", "click 83 90");
            assertTrue(d.stream().anyMatch(l -> l.contains("\"Map unavailable\"")), String.join("\n", d));
            assertFalse(d.stream().anyMatch(l -> l.endsWith(TERRAIN)), "no stale map");
            assertEquals(List.of(), Host.sent(d));
        }
        // A region around chunk 5 arrives: the view stays where it was, so the marker does too.
        List<String> d = Host.run("s2c " + mapScene(6, map(2, 5)), "render");
        assertTrue(d.contains("fill 100 111 110 113" + MARKER), String.join("\n", d));
        Host.run("s2c " + close(14));
    }
}
