/*
 * Drives the shared Host client with text commands, then checks VellumRuntime.INSTANCE and the hex
 * payloads the client sent. The first test checks what startup registered: both payload codecs,
 * the config directory, nine key bindings in one category and three widgets. It also checks that a
 * disconnect followed by a join sends two payloads. The second fills overlays, HUD, toasts and a
 * key slot, checks that a disconnect empties them, then checks that zero health and a dimension
 * change each send the overlay-state payload. Because Host and the runtime live for the whole JVM,
 * each test begins with Host.rejoin().
 */
package com.sytalin.vellum.client;

import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.keys.VellumKeySlots;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumS2CPayload;
import com.sytalin.vellum.client.scene.VellumWidgets;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** Jobs 1 (start), 19 (disconnect, death, level change) and 20 (presence, bad payloads). */
class BootstrapTest {
    /**
     * Host's commands change this same runtime, which is why openOverlay can assert on it right
     * after Host.run.
     */
    private static final VellumRuntime RT = VellumRuntime.INSTANCE;

    /**
     * Turns the payload into lower-case hex so it compares as a string against the lines Host.sent
     * returns.
     */
    private static String hex(VellumC2SPayload p) {
        return HexFormat.of().formatHex(p.data());
    }

    /** Declares overlay "o" and opens it. */
    private static void openOverlay() {
        // The overlay is declared (close on escape, scene session 9 with 60 by 30 content and no
        // nodes) and then opened, both in one run and in that order.
        Host.run("s2c " + Wire.overlaySet("o", 0, 0, 0, false, true, 0, Wire.scene(9, "", 60, 30, "")),
                "s2c " + Wire.overlayOpen("o", false));
        assertTrue(RT.overlays.isOpen("o"));
    }

    @Test
    void startRegistersEverythingAndJoinAnnounces() {
        Host.rejoin();
        assertNotNull(PayloadTypeRegistry.playS2C().codec(VellumS2CPayload.TYPE));
        assertNotNull(PayloadTypeRegistry.playC2S().codec(VellumC2SPayload.TYPE));
        assertEquals(Host.GAME_DIR.resolve("config"), VellumPlatform.configDir());
        assertTrue(VellumPlatform.isModLoaded("cobblemon"));
        // The eight slot keys key.vellum.slot0 to key.vellum.slot7 come first and the HUD edit key
        // comes last. Comparing whole lists checks both the order and that nothing else was
        // registered.
        assertEquals(Stream.concat(IntStream.range(0, 8).mapToObj(i -> "key.vellum.slot" + i), Stream.of("key.vellum.hud_edit")).toList(),
                KeyBindingHelper.REGISTERED.stream().map(class_304::method_1431).toList());
        assertTrue(KeyBindingHelper.REGISTERED.stream().allMatch(m -> m.method_1423().equals("key.categories.vellum")));
        assertTrue(Stream.of("claiming:chunk_map", "rankedpvp:player", "rankedpvp:pokemon").allMatch(VellumWidgets::has));

        // Counts across both commands together, so the disconnect plus the join send exactly two
        // payloads.
        List<String> sent = Host.sent(Host.run("disconnect", "join localhost"));
        assertEquals(2, sent.size());
        assertEquals(hex(VellumPackets.hello()), sent.get(0));
        // Only the first byte of the second payload (its first two hex digits) is checked, not its
        // body.
        assertTrue(sent.get(1).startsWith("14"));
    }

    @Test
    void disconnectClearsConnectionStateAndDeathOrLevelChangeCloseOverlays() {
        Host.rejoin();
        openOverlay();
        // Sets up one HUD element, one toast and a key on slot 0 that targets overlay o, so the
        // disconnect has state of every checked kind to clear.
        Host.run("s2c " + Wire.hudSet("hp", 0, 0, 0, 20, 10, 0, 0, false, "", "", Wire.indicator("i", 0, 0, 4, 4, 0, 0xFFFF0000)),
                "s2c " + Wire.toast("t", 5000, "", 40, 20, "", Wire.indicator("j", 0, 0, 4, 4, 0, 0xFF00FF00)),
                "s2c " + Wire.keyBind(0, "Shop", "", "key.keyboard.k", 0, "o"));
        assertFalse(Host.run("render").isEmpty());

        Host.run("disconnect");
        assertNull(RT.overlays.get("o"));
        assertEquals(0, RT.hud.widgets().length);
        // A fresh graphics object starts with an empty draw log, so any toast still alive after
        // the disconnect would show up in the log.
        class_332 g = new class_332(class_310.method_1551());
        RT.toasts.render(g, 427, 240, 0f);
        assertEquals(List.of(), g.drawLog());
        assertNull(VellumKeySlots.binding(0));
        // Clearing slot 0 also resets the first registered key binding from key.keyboard.k back to
        // unknown.
        assertEquals("key.keyboard.unknown", KeyBindingHelper.REGISTERED.get(0).method_1428());
        assertEquals(List.of(), RT.viewport.occupied());

        // The same payload is expected after both zero health and a dimension change. Each case
        // reopens o first, because the case before it closed the overlay.
        String closed = hex(VellumPackets.overlayState("o", 1));
        // The disconnect left no connection, so the client joins again before the overlay can be
        // declared.
        Host.run("join localhost");
        openOverlay();
        assertEquals(List.of(closed), Host.sent(Host.run("health 0", "tick")));

        Host.rejoin();
        openOverlay();
        assertEquals(List.of(closed), Host.sent(Host.run("dimension", "tick")));
    }

    @Test
    void presenceIsDroppedAndBadPayloadsAreLoggedAndDropped() {
        Host.rejoin();
        String open = Wire.menuOpen(5, 1, "\"Box\"");
        // System.err is swapped for a buffer to capture the error log. The finally block restores
        // it even if an assertion fails, so later tests keep the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // A presence message opens no screen and writes nothing to the error log.
            assertEquals(List.of("screen none"), Host.run("s2c " + Wire.presence("{\"online\":3}"), "tick", "screen"));
            assertEquals("", log.toString());
            // Two bad payloads: a single byte with no body, and the menu-open message with its
            // last 8 hex digits (4 bytes) cut off. Neither opens a screen.
            assertEquals(List.of("screen none"), Host.run("s2c 30", "s2c " + open.substring(0, open.length() - 8), "screen"));
        } finally {
            System.setErr(err);
        }
        // A limit of -1 keeps trailing empty strings, so the number of pieces minus one equals the
        // number of matches. Two matches means one log entry per bad payload. The full log is the
        // failure message.
        assertEquals(2, log.toString().split("failed to handle inbound packet", -1).length - 1, log.toString());
        // The untruncated message does open the screen, which shows that only the cut-short copy
        // was rejected.
        assertEquals(List.of("screen MenuSnapshotScreen \"Box\""), Host.run("s2c " + open, "screen"));
    }
}
