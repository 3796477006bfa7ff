// Stand-in for Minecraft's Window (intermediary class_1041): 854x480 at GUI scale 2 until resized.
package net.minecraft;

/**
 * No real window stands behind these values, so only the package-private resize call changes them.
 */
public class class_1041 {
    private int width = 854;
    private int height = 480;
    private int scale = 2;

    void resize(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public double method_4495() {
        return scale;
    }

    public int method_4486() {
        return (width + scale - 1) / scale;
    }

    public int method_4502() {
        return (height + scale - 1) / scale;
    }
}
