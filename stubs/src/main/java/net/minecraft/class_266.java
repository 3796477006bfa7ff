// Stand-in for Minecraft's ScoreboardObjective (intermediary class_266): a display name and an optional number format.
package net.minecraft;

public class class_266 {
    private final class_2561 displayName;
    private final class_9022 numberFormat;

    public class_266(class_2561 displayName, class_9022 numberFormat) {
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public class_2561 method_1114() {
        return displayName;
    }

    public class_9022 method_55380(class_9022 fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }
}
