// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client singleton with its window, options,
// HUD, screen handling and, between hostJoin and hostDisconnect, a connection, a flat level and a living player.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_636 field_1761;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_312 field_1729 = new class_312();
    private final class_1041 window = new class_1041();
    private final class_340 debugHud = new class_340();
    private final class_1060 textures = new class_1060();
    private final class_1144 sounds = new class_1144();
    private final class_3300 resources = new ClassPathResourceManager();
    private class_634 connection;
    private class_642 server;

    /** The game directory is the Fabric loader stand-in's business; the client only becomes the singleton. */
    public class_310(Path gameDir) {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_340 method_53526() {
        return debugHud;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public class_3300 method_1478() {
        return resources;
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_642 method_1558() {
        return server;
    }

    public boolean method_1496() {
        return false;
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** Removes the old screen, then inits the new one at the GUI size and fires Fabric's AFTER_INIT. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null && screen != field_1755) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) initScreen();
    }

    private void initScreen() {
        int w = window.method_4486(), h = window.method_4502();
        field_1755.method_25423(this, w, h);
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, field_1755, w, h);
    }

    /** Connects: registries, server entry, a flat level, a living player named Player at the origin (host). */
    public void hostJoin(String address) {
        connection = new class_634();
        server = new class_642(address);
        field_1687 = new class_638();
        field_1724 = new class_746(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)),
                "Player");
        field_1761 = new class_636();
    }

    /** Drops the connection, level and player, then the screen (host). */
    public void hostDisconnect() {
        connection = null;
        server = null;
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
        method_1507(null);
    }

    /** Resizes the framebuffer and re-inits the open screen at the new GUI size (host). */
    public void hostResize(int width, int height, int guiScale) {
        window.resize(width, height, guiScale);
        if (field_1755 != null) initScreen();
    }
}
