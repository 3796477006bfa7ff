// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and its data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    final class_1792 item;
    final int count;
    /**
     * Starts empty, whereas the game's stack starts from its item's default components.
     */
    final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }


    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public void method_59692(class_9326 changes) {
        components.putAll(changes.changes);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }
}
