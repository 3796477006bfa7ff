// Stand-in for Fabric API's ScreenMouseEvents: per-screen listeners that may veto a mouse click.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

/**
 * Only the allow-click event exists here, while Fabric API also has before and after click,
 * release and scroll events.
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_CLICK = new WeakHashMap<>();

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_CLICK.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, mx, my, button) -> {
            for (AllowMouseClick l : listeners) {
                if (!l.allowMouseClick(sc, mx, my, button)) return false;
            }
            return true;
        }));
    }

    static void reset(class_437 screen) {
        ALLOW_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }
}
