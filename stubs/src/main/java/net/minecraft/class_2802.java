// Stand-in for Minecraft's ChunkManager (intermediary class_2802): tells which chunks are loaded.
package net.minecraft;

public abstract class class_2802 {
    public abstract boolean method_12123(int chunkX, int chunkZ);
}
