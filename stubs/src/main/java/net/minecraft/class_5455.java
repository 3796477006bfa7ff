// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): a registries lookup; class_6890 is fixed.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    interface class_6890 extends class_5455 {
    }
}
