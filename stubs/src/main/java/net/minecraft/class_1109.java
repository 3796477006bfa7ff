// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a UI sound with pitch and volume.
package net.minecraft;

public class class_1109 extends class_1102 {
    final class_2960 id;
    final float pitch;
    final float volume;

    private class_1109(class_2960 id, float pitch, float volume) {
        this.id = id;
        this.pitch = pitch;
        this.volume = volume;
    }

    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.id, pitch, volume);
    }
}
