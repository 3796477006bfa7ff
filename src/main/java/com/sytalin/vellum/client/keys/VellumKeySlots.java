package com.sytalin.vellum.client.keys;

import com.sytalin.vellum.client.net.V8Message;
import com.sytalin.vellum.client.net.VellumProtocol;

import java.util.Comparator;

import net.minecraft.class_1074;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** A fixed pool of {@value #SLOTS} keybind slots the server can bind, registered
 *  into vanilla Controls, plus a client-only "Edit HUD" key.
 *
 *  A slot the server leaves unbound is reported as hidden. Per-server rebinds
 *  are kept in {@link VellumKeyStore}. */
public final class VellumKeySlots {
    public static final int SLOTS = 8;

    public static final String CATEGORY = "key.categories.vellum";
    private static final String NAME_PREFIX = "key.vellum.slot";

    private VellumKeySlots() {}

    /**
     * Parallel arrays indexed by slot: BINDINGS null means the server left that slot unbound.
     */
    private static final class_304[] MAPPINGS = new class_304[SLOTS];
    private static final V8Message.KeyBind[] BINDINGS = new V8Message.KeyBind[SLOTS];
    private static final class_3675.class_306[] DEFAULTS = new class_3675.class_306[SLOTS];
    /**
     * APPLIED holds the key name this class last set, so tick can tell a player rebind apart from
     * its own.
     */
    private static final String[] APPLIED = new String[SLOTS];

    private static class_304 hudEdit;
    private static VellumKeyStore store;
    /**
     * Empty until a join sets it.
     */
    private static String server = "";

    /** Creates the pool plus the client-only HUD-editor key. */
    public static class_304[] create(java.nio.file.Path configDir) {
        store = new VellumKeyStore(configDir.resolve("vellum-keys.json"));
        // One extra entry: the HUD-editor key always comes last, after the slots.
        class_304[] all = new class_304[SLOTS + 1];
        for (int i = 0; i < SLOTS; i++) {
            // Each slot registers as NAME_PREFIX plus its index (slot 3 is "key.vellum.slot3") and
            // starts unbound.
            MAPPINGS[i] = new class_304(NAME_PREFIX + i, class_3675.class_307.field_1668, -1, CATEGORY);
            all[i] = MAPPINGS[i];
        }
        // Client-only key for the local HUD editor, unbound by default.
        hudEdit = new class_304("key.vellum.hud_edit", class_3675.class_307.field_1668,
                -1, CATEGORY);
        all[SLOTS] = hudEdit;
        return all;
    }

    /** The client-local "Edit HUD" key. */
    public static class_304 hudEditKey() {
        return hudEdit;
    }

    /** A new world/server: remember its address and drop all previous bindings. */
    public static void onJoin(String serverAddress) {
        // Lowercased with the root locale so the same server maps to one store entry whatever the
        // case or locale.
        server = serverAddress == null ? "" : serverAddress.toLowerCase(java.util.Locale.ROOT);
        clearAll();
    }

    public static void onDisconnect() {
        clearAll();
        server = "";
    }

    private static void clearAll() {
        boolean any = false;
        for (int i = 0; i < SLOTS; i++) {
            BINDINGS[i] = null;
            DEFAULTS[i] = null;
            APPLIED[i] = null;
            if (MAPPINGS[i] != null) {
                MAPPINGS[i].method_1422(class_3675.field_16237);
                any = true;
            }
        }
        // The static call runs once after the loop, and only if create has built the mappings.
        if (any) class_304.method_1426();
    }

    /** Apply a key_bind, binding the slot to the server's default key — unless the
     *  store holds this player's choice for this server, which wins. */
    public static void bind(V8Message.KeyBind m) {
        int s = m.slot();
        // A slot outside 0..7, or any slot before create, is ignored.
        if (s < 0 || s >= SLOTS || MAPPINGS[s] == null) return; // beyond our pool
        BINDINGS[s] = m;
        DEFAULTS[s] = parseKey(m.defaultKey());
        String chosen = store == null ? null : store.get(server, s);
        // A stored name that fails to parse gives an unbound key, not the server default.
        class_3675.class_306 key = chosen != null ? parseKey(chosen) : DEFAULTS[s];
        apply(s, key);
    }

    /** Drop the server's binding for this slot. */
    public static void unbind(int s) {
        if (s < 0 || s >= SLOTS || MAPPINGS[s] == null) return;
        BINDINGS[s] = null;
        DEFAULTS[s] = null;
        apply(s, class_3675.field_16237);
        // Cleared after apply, which had recorded the unbound key's name.
        APPLIED[s] = null;
    }

    public static V8Message.KeyBind binding(int slot) {
        return slot >= 0 && slot < SLOTS ? BINDINGS[slot] : null;
    }

    private static void apply(int s, class_3675.class_306 key) {
        MAPPINGS[s].method_1422(key);
        class_304.method_1426();
        APPLIED[s] = key.method_1441();
    }

    /** Falls back to an unbound key for an empty or unrecognised name. */
    public static class_3675.class_306 parseKey(String name) {
        if (name == null || name.isEmpty()) return class_3675.field_16237;
        try {
            return class_3675.method_15981(name);
        } catch (Exception e) {
            return class_3675.field_16237;
        }
    }

    /** Records any rebind the player made in Controls, then reports presses of
     *  bound slots. Returns whether the client-local "Edit HUD" key was pressed
     *  this tick. */
    public static boolean tick(java.util.function.IntConsumer onPress) {
        for (int i = 0; i < SLOTS; i++) {
            class_304 m = MAPPINGS[i];
            if (m == null) continue;
            if (BINDINGS[i] == null) {
                // Unbound slot: discard its presses.
                while (m.method_1436()) {
                }
                continue;
            }
            String now = m.method_1428();
            // Without a store neither the rebind nor APPLIED is recorded.
            if (!now.equals(APPLIED[i]) && store != null) {
                APPLIED[i] = now;
                // DEFAULTS is set whenever BINDINGS is. Going back to the default deletes the
                // override, so later server defaults apply again.
                if (now.equals(DEFAULTS[i].method_1441())) store.remove(server, i);
                else store.put(server, i, now);
            }
            while (m.method_1436()) onPress.accept(i);
        }
        boolean edit = false;
        if (hudEdit != null) {
            while (hudEdit.method_1436()) edit = true;
        }
        return edit;
    }

    /** Does a physical key belong to an overlay's toggle slot? */
    public static boolean matchesOverlayToggle(String overlayId, int keyCode, int scanCode) {
        for (int i = 0; i < SLOTS; i++) {
            V8Message.KeyBind b = BINDINGS[i];
            if (b == null || b.behaviour() != VellumProtocol.KEY_TOGGLE_OVERLAY) continue;
            if (!b.target().equals(overlayId)) continue;
            // A non-null binding implies the mapping exists, since bind checks it.
            if (MAPPINGS[i].method_1417(keyCode, scanCode)) return true;
        }
        return false;
    }

    public static int slotOf(class_304 m) {
        // Matched by identity, not by name.
        for (int i = 0; i < SLOTS; i++) if (MAPPINGS[i] == m) return i;
        return -1;
    }

    /** True for a pool slot the server left unbound — it should be hidden from
     *  the Controls screen, not listed. */
    public static boolean isHidden(class_304 m) {
        int s = slotOf(m);
        return s >= 0 && BINDINGS[s] == null;
    }

    /** The key a slot ships with (null for a mapping we didn't create). */
    public static class_3675.class_306 defaultKeyOf(class_304 m) {
        int s = slotOf(m);
        if (s < 0) return null;
        // A slot the server left unbound reports an unbound key, not null.
        return DEFAULTS[s] == null ? class_3675.field_16237 : DEFAULTS[s];
    }

    /** The server's category when it gave one, ours otherwise. */
    public static String categoryOf(class_304 m) {
        int s = slotOf(m);
        if (s >= 0 && BINDINGS[s] != null && !BINDINGS[s].category().isEmpty()) {
            return BINDINGS[s].category();
        }
        return m.method_1423();
    }

    /** Display label for a pool slot's translation key ({@value #NAME_PREFIX}##),
     *  when the server named it. Null means "render the default translation". */
    public static String labelFor(String translationKey) {
        if (translationKey == null || !translationKey.startsWith(NAME_PREFIX)) return null;
        try {
            // "key.vellum.slot3" gives 3; an empty or non-numeric suffix throws and yields null.
            int s = Integer.parseInt(translationKey.substring(NAME_PREFIX.length()));
            V8Message.KeyBind b = s >= 0 && s < SLOTS ? BINDINGS[s] : null;
            return b != null && !b.label().isEmpty() ? b.label() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Controls order: categories by vanilla's registered sort order, unregistered
     *  categories after those and alphabetically; within a category by display name. */
    public static final Comparator<class_304> CONTROLS_ORDER = (a, b) -> {
        String ca = categoryOf(a), cb = categoryOf(b);
        if (!ca.equals(cb)) {
            var order = com.sytalin.vellum.client.mixin.KeyMappingAccessor.vellum$sortOrder();
            Integer oa = order.get(ca), ob = order.get(cb);
            // Registered categories sort before unregistered ones, which are ordered by name.
            if (oa == null || ob == null) {
                if (oa != null) return -1;
                if (ob != null) return 1;
                return ca.compareTo(cb);
            }
            return Integer.compare(oa, ob);
        }
        return displayName(a).compareTo(displayName(b));
    };

    private static String displayName(class_304 m) {
        String label = labelFor(m.method_1431());
        return label != null ? label : class_1074.method_4662(m.method_1431());
    }

    /** The identity a session keys its stored bindings by. */
    public static String currentServerAddress(class_310 mc) {
        if (mc.method_1558() != null && mc.method_1558().field_3761 != null) {
            return mc.method_1558().field_3761;
        }
        // All sessions without a server entry share one of these two fixed identities and their
        // stored rebinds.
        return mc.method_1496() ? "singleplayer" : "unknown";
    }
}
