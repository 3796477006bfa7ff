// Stand-in for Fabric API's ScreenEvents: AFTER_INIT fires each time a screen is initialised (opened or resized).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        // As in Fabric, a screen's own events start afresh on every init.
        ScreenMouseEvents.reset(screen);
        for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
    });

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
