// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named mapping with a bound key, and its queued presses;
// as in the game, each key drives the one mapping last filed under it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, class_304> BY_KEY = new HashMap<>();

    private final String name;
    private final String category;
    private class_3675.class_306 field_1655;
    private int timesPressed;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.category = category;
        this.field_1655 = type.method_1447(code);
        ALL.add(this);
        BY_KEY.put(field_1655, this);
    }

    /** A press of the key: queues one press on its mapping. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 m = BY_KEY.get(key);
        if (m != null) m.timesPressed++;
    }

    /** The mapping of this name (host). */
    public static class_304 hostByName(String name) {
        return ALL.stream().filter(m -> m.name.equals(name)).findFirst().orElseThrow();
    }

    /** Refiles every mapping under its bound key. */
    public static void method_1426() {
        BY_KEY.clear();
        for (class_304 m : ALL) BY_KEY.put(m.field_1655, m);
    }

    /** Consumes one queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void method_1422(class_3675.class_306 key) {
        field_1655 = key;
    }

    public String method_1428() {
        return field_1655.method_1441();
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode != -1 && field_1655.equals(class_3675.method_15985(keyCode, scanCode));
    }

    public String method_1423() {
        return category;
    }

    public String method_1431() {
        return name;
    }
}
