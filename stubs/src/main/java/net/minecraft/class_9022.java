// Stand-in for Minecraft's NumberFormat (intermediary class_9022): how a score is shown.
package net.minecraft;

public interface class_9022 {
    class_5250 format(class_2583 style, int value);
}
