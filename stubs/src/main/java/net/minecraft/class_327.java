// Stand-in for Minecraft's TextRenderer (intermediary class_327): every character 6 px wide, lines 9 px high.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return 6 * text.codePointCount(0, text.length());
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }
}
