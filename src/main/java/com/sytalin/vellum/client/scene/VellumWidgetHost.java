package com.sytalin.vellum.client.scene;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Everything a {@link VellumWidget} may touch: its session id, the font,
 * scissored drawing, and the senders for clicks, grid clicks, drags and text.
 */
public interface VellumWidgetHost {

    long sessionId();

    class_327 font();

    /** Current modifier bits. */
    int modifiers();

    void sendClick(String nodeId, int button, int modifiers);

    void sendGridClick(String nodeId, int index, int button, int modifiers);

    void sendDrag(String nodeId, int startIndex, int endIndex, int button, int modifiers);

    void sendText(String nodeId, String value, int modifiers);

    /** Sets tooltip lines at the cursor. */
    void tooltip(List<class_2561> lines);

    /**
     * Each push should be matched by popScissor within the same draw.
     */
    void pushScissor(class_332 g, int x, int y, int w, int h);

    void popScissor(class_332 g);

    /** Drawing in window space for the given rect. */
    void renderInWindowSpace(class_332 g, int x, int y, int w, int h, WindowSpaceRender renderer);

    /** The current canvas-to-screen scale. */
    float canvasScale();

    @FunctionalInterface
    interface WindowSpaceRender {
        /**
         * Receives the rect in window pixels, not canvas units.
         */
        void render(int x, int y, int w, int h);
    }
}
