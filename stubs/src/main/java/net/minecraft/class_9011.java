// Stand-in for Minecraft's ScoreboardEntry (intermediary class_9011): owner, score, display name and number format,
// the last two optional.
package net.minecraft;

public record class_9011(String comp_2127, int comp_2128, class_2561 comp_2129, class_9022 comp_2130) {
    /** Owners starting with # are hidden. */
    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }

    public class_2561 method_55387() {
        return comp_2129 != null ? comp_2129 : class_2561.method_43470(comp_2127);
    }

    public class_5250 method_55386(class_9022 format) {
        return format.format(class_2583.field_24360, comp_2128);
    }
}
