// Stand-in for Minecraft's World (intermediary class_1937): a flat world from y -64 (bedrock) through dirt to a grass
// top at y 64, with a scoreboard.
package net.minecraft;

public class class_1937 implements class_1922 {
    private static final class_2680 AIR = new class_2680(0);
    private static final class_2680 GRASS = new class_2680(0x7FB238);
    private static final class_2680 DIRT = new class_2680(0x976D4D);
    private static final class_2680 BEDROCK = new class_2680(0x707070);

    private final class_269 scoreboard = new class_269();
    final class_631 chunks = new class_631();
    private final class_5455 registries = new class_5455() {};

    public class_5455 method_30349() {
        return registries;
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    public class_2802 method_8398() {
        return chunks;
    }

    public int method_31607() {
        return -64;
    }

    /** The y above the top block. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return 65;
    }

    public class_2680 method_8320(class_2338 pos) {
        return pos.y > 64 || pos.y < -64 ? AIR : pos.y == 64 ? GRASS : pos.y > -64 ? DIRT : BEDROCK;
    }
}
