package com.sytalin.vellum.client.scene;

import net.minecraft.class_332;

/**
 * Client-side implementation of one {@code vellum:custom} node, created
 * through {@link VellumWidgets} from the node's widget id. It talks to the
 * scene only through its {@link VellumWidgetHost}.
 */
public interface VellumWidget {

    /** Receives the fresh node after a scene (patch) update. */
    default void update(VScene.Custom node) {}

    /**
     * Draws the widget into its rect. {@link VellumWidgetHost#renderInWindowSpace}
     * is available for drawing in window pixels.
     */
    void render(VellumWidgetHost host, class_332 g, int x, int y, int w, int h, double mouseX, double mouseY, float partialTick);

    /** Pointer press; false leaves the default handling. */
    default boolean mouseClicked(VellumWidgetHost host, double mouseX, double mouseY, int button, int modifiers) {
        return false;
    }

    /**
     * Drag and release default to unhandled, like the press, so the scene's default handling runs.
     */
    default boolean mouseDragged(VellumWidgetHost host, double mouseX, double mouseY, int button, int modifiers) {
        return false;
    }

    default boolean mouseReleased(VellumWidgetHost host, double mouseX, double mouseY, int button, int modifiers) {
        return false;
    }

    /** Mouse wheel over the widget. */
    default boolean mouseScrolled(VellumWidgetHost host, double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false lets the scroll reach the scene's default handling.
        return false;
    }
}
