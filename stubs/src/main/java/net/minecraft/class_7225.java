// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225); class_7874 is the lookup handed to text parsing.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
