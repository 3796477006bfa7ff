// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a holder of a registered value.
package net.minecraft;

@FunctionalInterface
public interface class_6880<T> {
    T comp_349();
}
