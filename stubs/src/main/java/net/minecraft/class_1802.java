// Stand-in for Minecraft's Items (intermediary class_1802): the item constants the mod names.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_20391 = get("stone");
    public static final class_1792 field_8077 = get("barrier");

    private static class_1792 get(String path) {
        return class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", path));
    }
}
