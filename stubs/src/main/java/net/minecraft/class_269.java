// Stand-in for Minecraft's Scoreboard (intermediary class_269): displayed objectives, player teams and scores.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    /** The objective in each display slot (host). */
    public final Map<class_8646, class_266> slots = new HashMap<>();
    /** The team of each player, by name (host). */
    public final Map<String, class_268> teams = new HashMap<>();
    /** The scores of each objective (host). */
    public final Map<class_266, List<class_9011>> scores = new HashMap<>();

    public class_268 method_1164(String name) {
        return teams.get(name);
    }

    public class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    public Collection<class_9011> method_1184(class_266 objective) {
        return scores.getOrDefault(objective, List.of());
    }
}
