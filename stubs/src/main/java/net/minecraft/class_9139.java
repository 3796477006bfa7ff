// Stand-in for Minecraft's PacketCodec (intermediary class_9139): decode and encode a value on a buffer.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
