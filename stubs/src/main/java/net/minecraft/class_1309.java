// Stand-in for Minecraft's LivingEntity (intermediary class_1309): uuid and health.
package net.minecraft;

import java.util.UUID;

public class class_1309 {
    private final UUID uuid;
    private float health = 20f;

    class_1309(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_6033(float health) {
        this.health = health;
    }

    public boolean method_29504() {
        return health <= 0f;
    }
}
