// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player, a living entity with a name.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1309 {
    private final String name;

    public class_746(UUID uuid, String name) {
        super(uuid);
        this.name = name;
    }

    public String method_5820() {
        return name;
    }
}
