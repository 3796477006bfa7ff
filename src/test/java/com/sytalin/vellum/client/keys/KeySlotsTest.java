/*
 * Checks server-assigned key slots from the wire through to behaviour, the Controls screen and the
 * per-server store. The server binds slots with keyBind(slot, label, category, key, behaviour,
 * target). Pressing a bound key then toggles an overlay, hides a HUD element or reports the slot,
 * depending on the behaviour. When the player rebinds a slot, the new key is written to
 * config/vellum-keys.json under the lower-cased server address. On the next bind the stored key
 * replaces the server's default, and rebinding back to the default removes the entry. The last
 * test covers the store alone, starting from a missing file and from a corrupt one.
 */
package com.sytalin.vellum.client.keys;

import static com.sytalin.vellum.client.keys.VellumKeySlots.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.Wire;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumPackets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 (server key slots) and 11 (what the Controls screen reads), and the per-server key store. */
class KeySlotsTest {
    /**
     * Index n in this list is server slot n in the assertions below.
     */
    private static final List<class_304> SLOTS = KeyBindingHelper.REGISTERED;
    /**
     * Declares overlay "shop" so that a slot whose target is shop has something to toggle.
     */
    private static final String OVERLAY = "s2c " + Wire.overlaySet("shop", 0, 0, 0, false, true, 0, Wire.scene(3, "", 60, 30, ""));

    private static String hex(VellumC2SPayload p) {
        return HexFormat.of().formatHex(p.data());
    }

    private static void rebind(String key) {
        // The tick after the bind lets the client act on the change before the store is read.
        Host.run("bind key.vellum.slot0 " + key, "tick");
    }

    private static void assertStored(String json) throws IOException {
        // Compares parsed JSON, so key order and whitespace in the file don't matter.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(Files.readString(Host.GAME_DIR.resolve("config/vellum-keys.json"))));
    }

    @Test
    void boundKeysFireTheirBehaviourAndAStoredRebindWinsOnTheNextBind() throws IOException {
        Host.rejoin();
        // Behaviour 0 toggles overlay shop, 1 hides element hp, and 2 reports only the slot
        // number.
        Host.run(OVERLAY, "s2c " + Wire.hudSet("hp", 0, 0, 0, 20, 10, 0, 0, false, "", ""),
                "s2c " + Wire.keyBind(0, "Shop", "", "key.keyboard.k", 0, "shop"),
                "s2c " + Wire.keyBind(1, "HP", "", "key.keyboard.j", 1, "hp"),
                "s2c " + Wire.keyBind(2, "Ping", "", "key.keyboard.l", 2, ""));
        assertEquals(List.of(hex(VellumPackets.overlayState("shop", 0)), hex(VellumPackets.hudOverride("hp", false, 0, 0, 0, true, 1f)),
                        hex(VellumPackets.actionFired(2))),
                Host.sent(Host.run("key 75", "tick", "key 74", "tick", "key 76", "tick")));
        // Once slot 2 is unbound its key does nothing.
        assertEquals(List.of(), Host.sent(Host.run("s2c " + Wire.keyUnbind(2), "key 76", "tick")));

        // The player moves slot 0 to P in Controls; the server address is kept in lower case.
        rebind("key.keyboard.p");
        // Stored as address, then slot index as a string, then key name.
        assertStored("{\"localhost\":{\"0\":\"key.keyboard.p\"}}");
        // Joining as LOCALHOST still finds the lower-case entry.
        Host.run("disconnect", "join LOCALHOST", OVERLAY, "s2c " + Wire.keyBind(0, "Shop", "", "key.keyboard.k", 0, "shop"));
        // Only one packet is sent: the server's K is replaced by the stored P.
        assertEquals(List.of(hex(VellumPackets.overlayState("shop", 0))), Host.sent(Host.run("key 75", "tick", "key 80", "tick")));

        // Back on the server's default: the override is dropped.
        rebind("key.keyboard.k");
        // Dropping the last override of a server also drops that server's object, which leaves an
        // empty file object.
        assertStored("{}");
    }

    @Test
    void controlsListTheServersSlotsInOrderAndResetGivesBackTheServersKey() {
        Host.rejoin();
        // Slot 1 has no label or category, so it is listed as "Server Action 2" under Vellum. Slot
        // 0 is rebound to u so the reset button has something to undo.
        Host.run("s2c " + Wire.keyBind(0, "Open shop", "Shops", "key.keyboard.k", 2, ""),
                "s2c " + Wire.keyBind(1, "", "", "key.keyboard.j", 2, ""), "bind key.vellum.slot0 key.keyboard.u", "tick");
        try {
            List<String> drawn = Host.run("controls", "render");
            // Headers and names: the server's category after the registered ones, its label, no unbound slot.
            assertEquals(List.of("key.categories.multiplayer", "key.chat", "key.command", "Vellum", "Edit HUD", "Server Action 2",
                            "Shops", "Open shop"),
                    drawn.stream().filter(l -> l.startsWith("text ")).map(l -> l.split("\"")[1])
                            .filter(t -> !t.startsWith("key.keyboard.") && !t.equals("controls.reset")).toList());
            assertTrue(drawn.contains("text 228 178 #ffffffff \"key.keyboard.u\" shadow"));
            // The reset button is enabled while the key differs from the server's.
            assertTrue(drawn.contains("sprite minecraft:widget/button 313 172 363 192"));

            // Clicking reset puts back the server's k and disables the button.
            drawn = Host.run("click 330 180", "render");
            assertTrue(drawn.contains("text 228 178 #ffffffff \"key.keyboard.k\" shadow"));
            assertTrue(drawn.contains("sprite minecraft:widget/button_disabled 313 172 363 192"));
        } finally {
            // Restores slot 0 to the server's key, which also clears the stored override.
            Host.run("key 256", "bind key.vellum.slot0 key.keyboard.k", "tick");
        }
    }

    @Test
    void controlsRulesForLabelsUnknownKeysOtherMappingsAndUnbinding() {
        Host.rejoin();
        Host.run("s2c " + Wire.keyBind(0, "Shop", "Shops", "key.keyboard.k", 2, ""),
                "s2c " + Wire.keyBind(1, "Armory", "Shops", "key.keyboard.nokey", 2, ""),
                "s2c " + Wire.keyBind(3, "", "", "", 2, ""));
        // Within a category, by the server's labels.
        assertTrue(CONTROLS_ORDER.compare(SLOTS.get(0), SLOTS.get(1)) > 0);
        // An unknown or empty key name, and an unbound slot, report no key; a mapping not ours reports none.
        for (int s : new int[] {1, 2, 3}) assertEquals(class_3675.field_16237, defaultKeyOf(SLOTS.get(s)));
        // A binding that is not a server slot reports null rather than the no-key constant.
        assertNull(defaultKeyOf(class_310.method_1551().field_1690.field_1890));

        Host.run("s2c " + Wire.keyUnbind(0));
        assertTrue(isHidden(SLOTS.get(0)));
        // After the unbind the slot is hidden and has no label.
        assertNull(labelFor("key.vellum.slot0"));
    }

    @Test
    void storeStartsEmptyFromAMissingOrCorruptFile(@TempDir Path dir) throws IOException {
        Path missing = dir.resolve("sub/keys.json");
        // Reading a missing file gives an empty store and creates nothing on disk.
        VellumKeyStore store = new VellumKeyStore(missing);
        assertNull(store.get("s", 0));
        assertFalse(Files.exists(missing));
        store.put("s", 0, "key.keyboard.p");
        // The put creates the missing sub directory and writes the file, so a fresh store reads
        // the key back.
        assertEquals("key.keyboard.p", new VellumKeyStore(missing).get("s", 0));

        Path corrupt = dir.resolve("corrupt.json");
        Files.writeString(corrupt, "{not json");
        // A file that does not parse is read as empty, and the next put overwrites it with valid
        // JSON.
        store = new VellumKeyStore(corrupt);
        assertNull(store.get("s", 0));
        store.put("s", 1, "key.keyboard.q");
        assertEquals("key.keyboard.q", new VellumKeyStore(corrupt).get("s", 1));
    }
}
