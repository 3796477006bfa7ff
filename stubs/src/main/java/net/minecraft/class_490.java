// Stand-in for Minecraft's InventoryScreen (intermediary class_490): only its entity preview, recorded as a draw.
package net.minecraft;

public final class class_490 {
    private class_490() {}

    public static void method_2486(class_332 g, int x1, int y1, int x2, int y2, int size, float f, float mouseX,
                                   float mouseY, class_1309 entity) {
        g.add("entity " + g.box(x1, y1, x2, y2) + " " + size + " " + entity.method_5667());
    }
}
