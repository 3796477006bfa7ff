package com.sytalin.vellum.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

/**
 * The host example, started once per test JVM the way the start does (entry point, resource reload), in a fresh game
 * directory; tests feed it the start's commands and read back what it printed.
 */
public final class Host {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    public static final Path GAME_DIR;
    private static final KnotClient CLIENT;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("vellum-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CLIENT = new KnotClient(GAME_DIR, new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private Host() {}

    /** Runs the commands and returns the lines they printed. */
    public static List<String> run(String... commands) {
        OUT.reset();
        for (String c : commands) CLIENT.run(c);
        return Arrays.stream(OUT.toString(StandardCharsets.UTF_8).split("\n")).filter(l -> !l.isEmpty()).toList();
    }

    /** A fresh connection: disconnect, then join, dropping what that printed. */
    public static void rejoin() {
        run("disconnect", "join localhost");
    }

    /** The payloads (hex) the mod sent among those lines. */
    public static List<String> sent(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("c2s ")).map(l -> l.substring(4)).toList();
    }
}
