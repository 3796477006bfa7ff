/*
 * Checks server overlays from declaration to removal. declare() places overlay o, 100x60, at the
 * centre with a 10-row drag handle, a label and a text field, all in scene session 50. OPEN shows
 * it without taking input, while FOCUS opens OverlayFocusScreen. Each time the overlay opens or
 * closes, the client reports state 0 or 1. Scene patches, updates and closes for session 50 reach
 * the overlay, and dropping its handle sends a hudOverride keyed overlay:o.
 */
package com.sytalin.vellum.client.overlay;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class OverlaysTest {
    /**
     * The boolean passed to overlayOpen chooses whether the overlay takes focus.
     */
    static final String OPEN = "s2c " + overlayOpen("o", false), FOCUS = "s2c " + overlayOpen("o", true);

    /** Overlay "o", 100x60 in the middle (163, 90), a 10-row drag handle, a label "t" and a text field "f". */
    static String declare(boolean closeOnEscape) {
        // Anchor 4 centres the box: (427-100)/2 = 163 and (240-60)/2 = 90, so the label at 2,2
        // draws at 165,92.
        return "s2c " + overlaySet("o", 4, 0, 0, false, closeOnEscape, 10, scene(50, "\"Ov\"", 100, 60, "",
                label("t", 2, 2, 60, 9, "\"Title\"", 0xffffffff, false, 0, 1f),
                textField("f", 2, 30, 90, 14, "", "", 0xff000000, 0xff888888, 0xffffffff, 20, true, false, false, "", 0, "")));
    }

    static List<String> sent(String... commands) { return Host.sent(Host.run(commands)); }

    static List<String> state(int s) { return List.of(hex(VellumPackets.overlayState("o", s))); }

    static String hex(VellumC2SPayload p) { return HexFormat.of().formatHex(p.data()); }

    static boolean drawn(String text, List<String> draw) { return draw.stream().anyMatch(l -> l.contains("\"" + text + "\"")); }

    @Test
    void overlayLifecycle() {
        Host.rejoin();
        Host.run(declare(true));
        // Opening an overlay that is already open sends no second state 0.
        assertEquals(state(0), sent(OPEN));
        assertEquals(List.of(), sent(OPEN));
        assertEquals(List.of("screen none", "text 165 92 #ffffffff \"Title\" font=vellum:ui"),
                Host.run("screen", "render").stream().filter(l -> l.startsWith("screen") || l.contains("Title")).toList());
        // S2C 0x10, 6 and 4 for its session reach it
        assertTrue(drawn("Patched", Host.run("s2c " + scenePatch(50, setText("f", "Patched")), "render")));
        assertTrue(drawn("New", Host.run("s2c " + sceneUpdate(scene(50, "\"Ov\"", 100, 60, "", label("t", 2, 2, 60, 9, "\"New\"", -1, false, 0, 1f))), "render")));
        // Closing session 50 reports state 1, and the overlay is no longer drawn.
        assertEquals(state(1), sent("s2c " + close(50)));
        assertFalse(drawn("New", Host.run("render")));

        Host.run(declare(true));
        assertEquals(state(0), sent(FOCUS));
        assertEquals(List.of("screen OverlayFocusScreen \"Ov\""), Host.run("screen"));
        // With focus, typed text goes into the field.
        assertTrue(drawn("hi", Host.run("type hi", "render")));
        // the handle drags; the drop is stored as an offset from the overlay's own anchor
        assertEquals(List.of(hex(VellumPackets.hudOverride("overlay:o", true, 4, 30, 8, false, 1f))),
                sent("press 170 92", "drag 190 95", "drag 200 100", "release 200 100"));
        assertTrue(Host.run("render").contains("text 195 100 #ffffffff \"Title\" font=vellum:ui"));
        // A right-click on the overlay resets its position.
        assertEquals(List.of(hex(VellumPackets.hudOverrideReset("overlay:o"))), sent("click 200 100 1"));
        assertEquals(state(1), sent("key 256"));
        assertEquals(List.of("screen none"), Host.run("screen"));

        Host.run(FOCUS, "render");
        // A click outside the overlay closes it.
        assertEquals(state(1), sent("click 5 5"));
        assertEquals(List.of("screen none"), Host.run("screen"));
        assertEquals(state(0), sent(OPEN));
        assertEquals(state(1), sent("s2c " + close(50)));
        Host.run(OPEN);
        // Removing an open overlay reports state 1, and later opens of it send nothing.
        assertEquals(state(1), sent("s2c " + overlayRemove("o")));
        assertEquals(List.of(), sent(OPEN));
    }

    @Test
    void escapeWithoutCloseOnEscapeOnlyLeavesTheField() {
        Host.rejoin();
        Host.run(declare(false), FOCUS, "render");
        // Without closeOnEscape, the first escape only leaves the field and the second does
        // nothing, so neither sends a state.
        assertEquals(List.of(), sent("key 256", "key 256"));
        assertFalse(drawn("x", Host.run("type x", "render")));
        assertEquals(List.of("screen OverlayFocusScreen \"Ov\""), Host.run("screen"));
        // Enter takes the field again
        assertTrue(drawn("y", Host.run("key 257", "type y", "render")));
        assertEquals(state(1), sent("s2c " + overlayClose("o")));
        assertEquals(List.of("screen none"), Host.run("screen"));
    }
}
