// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named mapping with a bound and a default key, and its
// queued presses; as in the game, each key drives the one mapping last filed under it, and mappings sort by their
// category's order, then by name.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, class_304> BY_KEY = new HashMap<>();
    /** Category → its order in Controls: the game's seven, then those Fabric API adds (private in the game). */
    public static final Map<String, Integer> field_1656 = new HashMap<>(Map.of("key.categories.movement", 1,
            "key.categories.gameplay", 2, "key.categories.inventory", 3, "key.categories.creative", 4,
            "key.categories.multiplayer", 5, "key.categories.ui", 6, "key.categories.misc", 7));

    private final String name;
    private final String category;
    private final class_3675.class_306 field_1654;
    private class_3675.class_306 field_1655;
    private int timesPressed;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.category = category;
        this.field_1654 = type.method_1447(code);
        this.field_1655 = field_1654;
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

    public class_3675.class_306 method_1429() {
        return field_1654;
    }

    public boolean method_1427() {
        return field_1655.equals(field_1654);
    }

    @Override
    public int compareTo(class_304 other) {
        if (!category.equals(other.category)) {
            return Integer.compare(field_1656.get(category), field_1656.get(other.category));
        }
        return class_1074.method_4662(name).compareTo(class_1074.method_4662(other.name));
    }
}
