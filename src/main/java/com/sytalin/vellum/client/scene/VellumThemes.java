/*
 * Keeps two immutable theme maps, one rebuilt from resource JSON files on each reload and one
 * grown entry by entry from server-sent JSON. get checks the server map first and falls back to
 * the resource map, so a server theme hides a resource theme with the same id. Every update builds
 * a new map and publishes it with one volatile write, so readers never see a half-built map.
 */
package com.sytalin.vellum.client.scene;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-side theme registry loaded from {@code vellum_themes/*.json} resources. */
public final class VellumThemes {

    private static final Logger LOGGER = LoggerFactory.getLogger("VellumThemes");
    private static final String DIR = "vellum_themes";
    /**
     * Replaced as a whole by load, never changed in place.
     */
    private static volatile Map<String, VellumTheme> themes = Map.of();

    private VellumThemes() {
    }

    // Themes supplied by the server; they take precedence over resource themes.
    private static volatile Map<String, VellumTheme> serverThemes = Map.of();

    public static VellumTheme get(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        // Reads the volatile field once, so the empty check and the lookup see the same map.
        Map<String, VellumTheme> server = serverThemes;
        if (!server.isEmpty()) {
            VellumTheme t = server.get(id);
            if (t != null) {
                return t;
            }
        }
        return themes.get(id);
    }

    /** Registers (or replaces) a theme parsed from server-supplied JSON. */
    public static boolean putServerTheme(String id, String json) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        try {
            var theme = VellumTheme.parse(id, JsonParser
                .parseString(json).getAsJsonObject());
            // Copy, add, then publish: concurrent readers keep the old map until the single
            // assignment below.
            Map<String, VellumTheme> next = new HashMap<>(serverThemes);
            next.put(id, theme);
            serverThemes = Map.copyOf(next);
            return true;
        } catch (Exception ex) {
            // A parse failure leaves all earlier server themes in place, including an older theme
            // with this id.
            LOGGER.warn("Vellum: ignoring malformed server theme {}: {}", id, ex.toString());
            return false;
        }
    }

    /** Drops all server-supplied themes. */
    public static void clearServerThemes() {
        serverThemes = Map.of();
    }

    public static void reload(class_3300 manager) {
        load(manager);
    }

    private static void load(class_3300 manager) {
        Map<String, VellumTheme> loaded = new HashMap<>();
        Map<class_2960, class_3298> found =
            manager.method_14488(DIR, id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> e : found.entrySet()) {
            class_2960 file = e.getKey();
            // Strips the directory prefix and the ".json" suffix, e.g. "vellum_themes/dark.json"
            // gives "dark".
            String name = file.method_12832().substring(DIR.length() + 1,
                file.method_12832().length() - ".json".length());
            try (Reader reader = e.getValue().method_43039()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                VellumTheme theme = VellumTheme.parse(name, json);
                // Key by "namespace:name", and by the bare name unless another
                // namespace already took it.
                loaded.put(file.method_12836() + ":" + name, theme);
                // The first entry iterated wins the bare name; later namespaces are reachable only
                // by their qualified key.
                loaded.putIfAbsent(name, theme);
            } catch (Exception ex) {
                LOGGER.warn("Vellum: skipping malformed theme {}: {}", file, ex.toString());
            }
        }
        themes = Map.copyOf(loaded);
        // Counts every file found, including those skipped as malformed.
        LOGGER.info("Vellum: loaded {} theme file(s)", found.size());
    }
}
