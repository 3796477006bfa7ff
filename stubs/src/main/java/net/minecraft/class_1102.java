// Stand-in for Minecraft's AbstractSoundInstance (intermediary class_1102): the base of the positioned sound.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
}
