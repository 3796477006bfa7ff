// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): the kind of texture the texture manager takes.
package net.minecraft;

public abstract class class_1044 {
}
