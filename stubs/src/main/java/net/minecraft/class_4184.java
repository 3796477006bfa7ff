// Stand-in for Minecraft's Camera (intermediary class_4184): at the player's eyes over the origin, facing south (+z).
package net.minecraft;

import org.joml.Vector3f;

public class class_4184 {
    public class_243 method_19326() {
        return new class_243(0, 66.62, 0);
    }

    public Vector3f method_19335() {
        return new Vector3f(0, 0, 1);
    }

    public Vector3f method_19336() {
        return new Vector3f(0, 1, 0);
    }

    public Vector3f method_35689() {
        return new Vector3f(1, 0, 0);
    }
}
