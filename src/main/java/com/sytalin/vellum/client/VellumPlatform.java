package com.sytalin.vellum.client;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;

/**
 * Narrow hooks the shared bootstrap uses to stay loader-free: a mod-presence check
 * (for optional render integrations like Cobblemon) and the config directory
 * (for the keybinding config). Each loader installs these once at init.
 */
public final class VellumPlatform {

    private VellumPlatform() {}

    /**
     * These defaults apply until install runs: no mod is reported present and config resolves to
     * "config". Volatile, so values installed on one thread are seen by others.
     */
    private static volatile Predicate<String> modLoaded = id -> false;
    private static volatile Path configDir = Paths.get("config");

    /** Install the loader's mod-presence check and configuration directory. */
    public static void install(Predicate<String> isModLoaded, Path config) {
        // A null argument restores the default instead of being stored, so isModLoaded never hits
        // a null predicate and configDir never returns null.
        modLoaded = isModLoaded == null ? id -> false : isModLoaded;
        configDir = config == null ? Paths.get("config") : config;
    }

    /** Whether a mod is present on this client. */
    public static boolean isModLoaded(String modId) {
        return modLoaded.test(modId);
    }

    /** This client's configuration directory. */
    public static Path configDir() {
        return configDir;
    }
}
