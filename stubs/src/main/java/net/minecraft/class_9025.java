// Stand-in for Minecraft's StyledNumberFormat (intermediary class_9025): the number in a style; field_47567 is the
// sidebar's red default.
package net.minecraft;

public record class_9025(class_2583 style) implements class_9022 {
    public static final class_9025 field_47567 = new class_9025(class_2583.field_24360.method_36139(0xFF5555));

    @Override
    public class_5250 format(class_2583 base, int value) {
        return class_2561.method_43470(Integer.toString(value)).method_10862(style.method_27702(base));
    }
}
