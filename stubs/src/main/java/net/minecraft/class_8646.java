// Stand-in for Minecraft's ScoreboardDisplaySlot (intermediary class_8646): the sidebar and a sidebar per team colour.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public final class class_8646 {
    public static final class_8646 field_45157 = new class_8646();
    private static final Map<class_124, class_8646> TEAM_SIDEBARS = new EnumMap<>(class_124.class);

    private class_8646() {}

    /** The sidebar of a team colour; null for no colour. */
    public static class_8646 method_52622(class_124 color) {
        return color == null ? null : TEAM_SIDEBARS.computeIfAbsent(color, c -> new class_8646());
    }
}
