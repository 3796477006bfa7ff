// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with its map colour.
package net.minecraft;

public final class class_2680 {
    private final class_3620 mapColor;

    class_2680(int rgb) {
        this.mapColor = new class_3620(rgb);
    }

    public class_3620 method_26205(class_1922 world, class_2338 pos) {
        return mapColor;
    }
}
