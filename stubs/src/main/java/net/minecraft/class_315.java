// Stand-in for Minecraft's GameOptions (intermediary class_315): hide-GUI (F1), the chat and command keys, all key
// mappings (Fabric API's added), and the unfocused chat height at its default.
package net.minecraft;

public class class_315 {
    private static final String MULTIPLAYER = "key.categories.multiplayer";

    public boolean field_1842;
    public final class_304 field_1890 = new class_304("key.chat", class_3675.class_307.field_1668, 84, MULTIPLAYER);
    public final class_304 field_1845 = new class_304("key.command", class_3675.class_307.field_1668, 47, MULTIPLAYER);
    public class_304[] field_1839 = {field_1890, field_1845};
    private final class_7172<Double> chatHeightUnfocused = new class_7172<>(0.44366195797920227);

    public class_7172<Double> method_41801() {
        return chatHeightUnfocused;
    }
}
