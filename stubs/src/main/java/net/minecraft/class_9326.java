// Stand-in for Minecraft's ComponentChanges (intermediary class_9326): components an item string sets.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_9326 {
    final Map<class_9331<?>, Object> changes = new HashMap<>();

    class_9326() {}
}
