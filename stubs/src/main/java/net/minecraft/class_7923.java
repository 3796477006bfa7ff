// Stand-in for Minecraft's Registries (intermediary class_7923): the item and sound event registries, each holding a
// small list of vanilla ids.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_7922<class_1792> field_41178 = new FixedRegistry<>(class_1792::new, "air",
            "air stone dirt diamond emerald gold_ingot iron_ingot paper barrier player_head diamond_sword");
    public static final class_2378<class_3414> field_41172 = new FixedRegistry<>(class_3414::method_47908, null,
            "ui.toast.challenge_complete block.note_block.hat");
}
