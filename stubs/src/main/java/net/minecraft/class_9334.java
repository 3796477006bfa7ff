// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the item components the mod sets.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_2561> field_49631 = new class_9331<>() {};
    public static final class_9331<class_9290> field_49632 = new class_9331<>() {};
    public static final class_9331<class_9280> field_49637 = new class_9331<>() {};
    public static final class_9331<Boolean> field_49641 = new class_9331<>() {};
    /** A player head's profile, kept as its textures value (stand-in). */
    static final class_9331<String> PROFILE_TEXTURES = new class_9331<>() {};
}
