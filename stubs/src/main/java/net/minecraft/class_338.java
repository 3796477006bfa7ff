// Stand-in for Minecraft's ChatHud (intermediary class_338): its size at the default chat options.
package net.minecraft;

public class class_338 {
    public double method_1814() {
        return 1.0;
    }

    /** The width at the default chat width option (1.0): 1.0 * 280 + 40. */
    public int method_1811() {
        return 320;
    }

    public static int method_1818(double heightOption) {
        return (int) Math.floor(heightOption * 160 + 20);
    }
}
