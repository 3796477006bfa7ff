// Stand-in for Minecraft's ClientChunkManager (intermediary class_631): chunks within the default view distance (12)
// of the origin, where the player stands, are loaded.
package net.minecraft;

public class class_631 extends class_2802 {
    public boolean method_12123(int chunkX, int chunkZ) {
        return Math.max(Math.abs(chunkX), Math.abs(chunkZ)) <= 12;
    }
}
