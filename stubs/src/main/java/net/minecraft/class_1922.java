// Stand-in for Minecraft's BlockView (intermediary class_1922): what a block state's map colour is read against.
package net.minecraft;

public interface class_1922 {
}
