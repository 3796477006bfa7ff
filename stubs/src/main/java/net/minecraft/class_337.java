// Stand-in for Minecraft's BossBarHud (intermediary class_337): the bars shown, in the field the mod's accessor reads.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    /** The bars shown, by id (host). */
    public final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();
}
