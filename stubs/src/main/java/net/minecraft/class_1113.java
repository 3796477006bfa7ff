// Stand-in for Minecraft's SoundInstance (intermediary class_1113): the kind of sound the sound manager plays.
package net.minecraft;

public interface class_1113 {
}
