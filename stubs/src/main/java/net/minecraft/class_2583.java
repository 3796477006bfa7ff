// Stand-in for Minecraft's Style (intermediary class_2583): colour, bold, italic, underline and font; unset values
// come from the parent text.
package net.minecraft;

public final class class_2583 {
    public static final class_2960 field_24359 = class_2960.method_60655("minecraft", "default");
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

    final Integer color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final class_2960 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.font = font;
    }

    /** The font, or the default font id when none is set. */
    public class_2960 method_27708() {
        return font != null ? font : field_24359;
    }

    public boolean method_10984() {
        return bold == Boolean.TRUE;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, underlined, font);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, font);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, underlined, font);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, font);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, underlined, font);
    }

    /** This style with its unset values taken from parent. */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                font != null ? font : parent.font);
    }
}
