// Stand-in for Minecraft's MapColor (intermediary class_3620): an RGB colour, 0 for none.
package net.minecraft;

public final class class_3620 {
    public final int field_16011;

    class_3620(int rgb) {
        this.field_16011 = rgb;
    }
}
