package com.sytalin.vellum.client.keys;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Per-server key overrides, kept in their own JSON file rather than in
 *  vanilla's {@code options.txt}. A player rebind is read back out of Controls
 *  (see {@link VellumKeySlots#tick}) and recorded here, keyed by server address. */
public final class VellumKeyStore {
    private static final Logger LOGGER = LoggerFactory.getLogger("VellumKeyStore");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** server → { slot index → key name }. */
    private static final Type TYPE = new TypeToken<TreeMap<String, TreeMap<String, String>>>() {}.getType();

    private final Path file;
    private TreeMap<String, TreeMap<String, String>> data = new TreeMap<>();

    public VellumKeyStore(Path file) {
        this.file = file;
        load();
    }

    /** The key name this player bound the slot to on this server, or null if
     *  they haven't — in which case the server's default applies. */
    public String get(String server, int slot) {
        Map<String, String> m = data.get(server);
        // Slots are stored as decimal string keys, since JSON object keys are strings.
        return m == null ? null : m.get(Integer.toString(slot));
    }

    /** Record a rebind. A no-op when nothing actually changed. */
    public void put(String server, int slot, String keyName) {
        String prev = get(server, slot);
        // keyName must be non-null; an unchanged name skips the write.
        if (keyName.equals(prev)) return;
        data.computeIfAbsent(server, k -> new TreeMap<>()).put(Integer.toString(slot), keyName);
        save();
    }

    /** Forget a rebind, back to the server's default. */
    public void remove(String server, int slot) {
        TreeMap<String, String> m = data.get(server);
        if (m == null || m.remove(Integer.toString(slot)) == null) return;
        // An empty server entry is dropped so the file keeps no empty objects.
        if (m.isEmpty()) data.remove(server);
        save();
    }

    private void load() {
        // A missing file leaves the store empty; nothing is written until the first change.
        if (file == null || !Files.isRegularFile(file)) return;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            TreeMap<String, TreeMap<String, String>> loaded = GSON.fromJson(r, TYPE);
            // An empty file parses to null, and the empty map is kept.
            if (loaded != null) data = loaded;
        } catch (Exception e) {
            // An unreadable store leaves the data empty.
            LOGGER.warn("Vellum: could not read {} ({}); starting empty", file, e.toString());
        }
    }

    private void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                // The whole map is rewritten on every change; if writing fails, the in-memory data
                // is kept and only a warning is logged.
                GSON.toJson(data, TYPE, w);
            }
        } catch (Exception e) {
            LOGGER.warn("Vellum: could not write {} ({})", file, e.toString());
        }
    }
}
