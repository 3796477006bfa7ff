// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): the game's wire format over a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
    private static final int MAX_STRING = 32767;

    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public boolean isReadable() {
        return buf.isReadable();
    }

    public int readerIndex() {
        return buf.readerIndex();
    }

    public byte getByte(int index) {
        return buf.getByte(index);
    }

    public byte readByte() {
        return buf.readByte();
    }

    public short readUnsignedByte() {
        return buf.readUnsignedByte();
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public int readInt() {
        return buf.readInt();
    }

    public long readLong() {
        return buf.readLong();
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public double readDouble() {
        return buf.readDouble();
    }

    public boolean release() {
        return buf.release();
    }

    public class_2540 method_52979(byte[] dst) {
        buf.readBytes(dst);
        return this;
    }

    public class_2540 method_52983(byte[] src) {
        buf.writeBytes(src);
        return this;
    }

    public class_2540 method_52997(int b) {
        buf.writeByte(b);
        return this;
    }

    public class_2540 method_52964(boolean b) {
        buf.writeBoolean(b);
        return this;
    }

    public class_2540 method_53002(int i) {
        buf.writeInt(i);
        return this;
    }

    public class_2540 method_52974(long l) {
        buf.writeLong(l);
        return this;
    }

    public class_2540 method_52941(float f) {
        buf.writeFloat(f);
        return this;
    }

    /** VarInt: seven bits a byte, low first, high bit set while more follow; at most five bytes. */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        // This and the length checks below throw IllegalArgumentException, where the game's buffer
        // throws other exception types, mostly netty's DecoderException and EncoderException.
        throw new IllegalArgumentException("VarInt too big");
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public String method_19772() {
        return method_10800(MAX_STRING);
    }

    /** A VarInt byte length, then UTF-8; at most max chars (max * 3 bytes). */
    public String method_10800(int max) {
        int len = method_10816();
        if (len > max * 3 || len < 0 || len > buf.readableBytes()) {
            throw new IllegalArgumentException("Bad string length " + len + " (max " + max + " chars, "
                    + buf.readableBytes() + " bytes readable)");
        }
        String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
        if (s.length() > max) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + max + ")");
        }
        return s;
    }

    public class_2540 method_10814(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max "
                    + MAX_STRING + ")");
        }
        method_10804(b.length);
        buf.writeBytes(b);
        return this;
    }

    /** A VarInt length, then the bytes; at most max. */
    public byte[] method_10803(int max) {
        int len = method_10816();
        // The readable-bytes check is this stub's own; the game's buffer checks only max here.
        if (len > max || len > buf.readableBytes()) {
            throw new IllegalArgumentException("ByteArray with size " + len + " is bigger than allowed " + max);
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return b;
    }
}
