// Host example standing in for Fabric's client launcher and the game around it: it applies the mods' mixins with Mixin
// (MixinServiceKnot), creates the game's client, loads every mod through the client entry point its fabric.mod.json
// names, reloads resources, joins a server, prints each payload the mods send as `c2s <hex>`, then runs commands, one a
// line, from a file (first argument) or standard input; after each command it prints the sounds played, chat commands
// sent and particle effects spawned.
// Settings: -Dknot.gameDir (default: the working directory), -Dknot.server (default localhost).
package net.fabricmc.loader.impl.launch.knot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_345;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_6599;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

public final class KnotClient {
    private final PrintStream out;
    private final class_310 mc;
    private double mouseX, mouseY;

    /** Starts the game's part in this game directory and initialises every client mod. */
    public KnotClient(Path gameDir, PrintStream out) {
        MixinServiceKnot.install();
        this.out = out;
        FabricLoader.getInstance().setGameDir(gameDir);
        this.mc = new class_310(gameDir);
        ClientPlayNetworking.outbound = bytes -> out.println("c2s " + HexFormat.of().formatHex(bytes));
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        reload();
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Paths.get(System.getProperty("knot.gameDir", ""));
        KnotClient host = new KnotClient(gameDir, System.out);
        host.run("join " + System.getProperty("knot.server", "localhost"));
        try (Reader in = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]))
                : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
            new BufferedReader(in).lines().forEach(host::run);
        }
    }

    /** Runs one command line, then prints what the stand-ins recorded meanwhile. */
    public void run(String line) {
        List<String> sounds = mc.method_1483().played;
        List<String> commands = mc.method_1562() == null ? List.of() : mc.method_1562().commands;
        List<?> storms = storms();
        int sound = sounds.size(), command = commands.size(), storm = storms.size();
        command(line);
        sounds.subList(sound, sounds.size()).forEach(s -> out.println("sound " + s));
        commands.subList(command, commands.size()).forEach(c -> out.println("command " + c));
        storms.subList(storm, storms.size()).forEach(s -> out.println("particles " + s));
    }

    /** Runs one command line; blank lines and lines starting with # are skipped. */
    private void command(String line) {
        String[] a = line.trim().split("\\s+", 2);
        String[] p = a.length > 1 ? a[1].split("\\s+") : new String[0];
        class_437 screen = mc.field_1755;
        switch (a[0]) {
            case "", "#" -> { }
            case "s2c" -> ClientPlayNetworking.receive(HexFormat.of().parseHex(p[0]));
            case "tick" -> {
                for (int i = p.length > 0 ? Integer.parseInt(p[0]) : 1; i > 0; i--) {
                    class_156.advanceClock(50);
                    if (mc.field_1755 != null) mc.field_1755.method_25393();
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
                }
            }
            case "wait" -> class_156.advanceClock(Long.parseLong(p[0]));
            case "render" -> render();
            case "mouse" -> {
                move(p);
                if (screen != null) screen.method_16014(mouseX, mouseY);
            }
            case "click" -> {
                command("press " + a[1]);
                command("release " + a[1]);
            }
            case "press" -> {
                move(p);
                int button = button(p);
                // The chat screen's listeners may veto the click before the screen sees it.
                if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker()
                        .allowMouseClick(screen, mouseX, mouseY, button)) {
                    screen.method_25402(mouseX, mouseY, button);
                }
            }
            case "drag" -> {
                double fromX = mouseX, fromY = mouseY;
                move(p);
                if (screen != null) screen.method_25403(mouseX, mouseY, button(p), mouseX - fromX, mouseY - fromY);
            }
            case "release" -> {
                move(p);
                if (screen != null) screen.method_25406(mouseX, mouseY, button(p));
            }
            case "scroll" -> {
                move(p);
                if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(p[2]));
            }
            case "key" -> {
                int code = Integer.parseInt(p[0]);
                if (screen != null) {
                    class_437.modifiers = p.length > 1 ? Integer.parseInt(p[1]) : 0;
                    screen.method_25404(code, 0, class_437.modifiers);
                } else {
                    // As the game's keyboard handler: F1 toggles hide-GUI, F3 the debug screen, then the mappings
                    // see the key.
                    if (code == 290) mc.field_1690.field_1842 = !mc.field_1690.field_1842;
                    if (code == 292) mc.method_53526().shown = !mc.method_53526().shown;
                    class_304.method_1420(class_3675.method_15985(code, 0));
                }
            }
            case "bind" -> {
                // As the Controls screen: the mapping takes the key, then every mapping is refiled.
                class_304.hostByName(p[0]).method_1422(class_3675.method_15981(p[1]));
                class_304.method_1426();
            }
            case "gamemode" -> mc.field_1761.gameMode = p[0];
            case "sidebar" -> {
                class_269 board = mc.field_1687.method_8428();
                if (p[0].equals("none")) {
                    board.slots.remove(class_8646.field_45157);
                } else {
                    class_266 objective = new class_266(class_2561.method_43470(p[0]), null);
                    board.slots.put(class_8646.field_45157, objective);
                    board.scores.put(objective, Arrays.stream(p).skip(1).map(e -> e.split("=", 2))
                            .map(e -> new class_9011(e[0], Integer.parseInt(e[1]), null, null)).toList());
                }
            }
            case "controls" -> mc.method_1507(new class_6599(screen, mc.field_1690));
            case "bosses" -> {
                // As the server's boss-bar packets: the overlay shows this many bars.
                Map<UUID, class_345> bars = mc.field_1705.method_1740().field_2060;
                bars.clear();
                for (int i = Integer.parseInt(p[0]); i > 0; i--) bars.put(UUID.randomUUID(), new class_345());
            }
            case "health" -> mc.field_1724.method_6033(Float.parseFloat(p[0]));
            case "dimension" -> mc.field_1687 = new class_638();
            case "battle" -> {
                Object client = cobblemon("CobblemonClient", "INSTANCE");
                try {
                    if (client != null) {
                        client.getClass().getField("battle").set(client, p[0].equals("on") ? new Object() : null);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            case "type" -> {
                for (char c : a[1].toCharArray()) if (mc.field_1755 != null) mc.field_1755.method_25400(c, 0);
            }
            case "chat" -> mc.method_1507(new class_408(""));
            case "screen" -> out.println(screen == null ? "screen none"
                    : "screen " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
            case "resize" -> mc.hostResize(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                    p.length > 2 ? Integer.parseInt(p[2]) : 2);
            case "reload" -> reload();
            case "disconnect" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.method_1562(), mc);
                mc.hostDisconnect();
            }
            case "join" -> {
                mc.hostJoin(p.length > 0 ? p[0] : System.getProperty("knot.server", "localhost"));
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.method_1562(), new PacketSender() {}, mc);
            }
            default -> {
                if (!a[0].startsWith("#")) out.println("unknown command: " + line);
            }
        }
    }

    /** One frame: the HUD hook, then the open screen; prints what was drawn. */
    private void render() {
        class_332 g = new class_332(mc);
        HudRenderCallback.EVENT.invoker().onHudRender(g, tickDelta -> 0f);
        if (mc.field_1755 != null) mc.field_1755.method_25394(g, (int) mouseX, (int) mouseY, 0f);
        g.drawLog().forEach(out::println);
    }

    /** The particle storms spawned so far; none without Cobblemon. */
    private static List<?> storms() {
        Object storms = cobblemon("particle.ParticleStorm", "SPAWNED");
        return storms == null ? List.of() : (List<?>) storms;
    }

    /** A static field of a Cobblemon client class, or null when no Cobblemon is on the class path. */
    private static Object cobblemon(String cls, String field) {
        try {
            return Class.forName("com.cobblemon.mod.common.client." + cls).getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void reload() {
        ResourceManagerHelper.get(class_3264.field_14188).reload(mc.method_1478());
    }

    private void move(String[] p) {
        mouseX = Double.parseDouble(p[0]);
        mouseY = Double.parseDouble(p[1]);
        // The game's cursor is in window pixels; a fourth argument gives the modifier keys held.
        mc.field_1729.x = mouseX * mc.method_22683().method_4495();
        mc.field_1729.y = mouseY * mc.method_22683().method_4495();
        class_437.modifiers = p.length > 3 ? Integer.parseInt(p[3]) : 0;
    }

    private static int button(String[] p) {
        return p.length > 2 ? Integer.parseInt(p[2]) : 0;
    }
}
