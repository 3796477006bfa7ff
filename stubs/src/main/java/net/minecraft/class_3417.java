// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the mod names.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_15195 = get("ui.toast.challenge_complete");
    public static final class_6880.class_6883<class_3414> field_15204 = new class_6880.class_6883<>(
            get("block.note_block.hat"));

    private static class_3414 get(String path) {
        return class_7923.field_41172.method_10223(class_2960.method_60655("minecraft", path));
    }
}
