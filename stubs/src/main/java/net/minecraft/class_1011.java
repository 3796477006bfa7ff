// Stand-in for Minecraft's NativeImage (intermediary class_1011): a decoded PNG's size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Keeps only the width and height; Minecraft's NativeImage also holds the decoded pixels in native
 * memory.
 */
public final class class_1011 {
    private final int width;
    private final int height;

    private class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("Could not load image");
        return new class_1011(image.getWidth(), image.getHeight());
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }
}
