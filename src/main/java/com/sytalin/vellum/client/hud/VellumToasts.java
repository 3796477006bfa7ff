/*
 * Keeps server-pushed toasts in a FIFO queue and moves them into a bounded visible list during
 * render, where each is placed, slid in and faded out. show() updates a toast with a matching
 * non-empty id in place, looking in the visible list first and then the queue, and otherwise
 * enqueues a new one. render() retires expired toasts, fills free slots from the queue, stamps
 * their start time and records each toast's drawn position. at() hit-tests against the positions
 * from the last render, so it only sees toasts drawn at least once; reset() drops everything and
 * restores the default layout.
 */
package com.sytalin.vellum.client.hud;

import com.sytalin.vellum.client.net.V8Message;
import com.sytalin.vellum.client.scene.SceneView;
import com.sytalin.vellum.client.scene.VScene;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Stack of server-pushed toasts, each rendered as a scene that slides in and
 *  fades out. A push with a non-empty id replaces the toast with that id; a push
 *  with an empty id is always shown as a new toast. */
public final class VellumToasts {

    /** Shown-duration bounds. */
    public static final int MIN_MS = 1000;
    public static final int MAX_MS = 30000;
    /**
     * The alpha ramps up over SLIDE_MS while the toast slides in, and ramps down over the last
     * FADE_MS of its shown duration.
     */
    private static final long SLIDE_MS = 250;
    private static final long FADE_MS = 300;
    /**
     * Gap in pixels between neighbouring toasts in the stack.
     */
    private static final int SPACING = 4;

    /**
     * The def and duration can be replaced in place by show(), while the same view is reused with
     * a new scene.
     */
    public static final class Toast {
        V8Message.Toast def;
        final SceneView view;
        /** -1 while still queued (not yet visible). */
        long shownAt = -1;
        long duration;
        /**
         * Top-left corner from the most recent render, read by at() for hit-testing.
         */
        int x, y;

        Toast(V8Message.Toast def) {
            this.def = def;
            this.view = new SceneView(scene(def));
            this.view.setInteractive(false);
            this.duration = clampDuration(def.durationMs());
        }

        public V8Message.Toast def() { return def; }
    }

    public static long clampDuration(int ms) {
        // For example, 500 becomes 1000 and 60000 becomes 30000.
        return Math.max(MIN_MS, Math.min(MAX_MS, ms));
    }

    private static VScene scene(V8Message.Toast t) {
        return new VScene(0L, net.minecraft.class_2561.method_43473(),
                t.w(), t.h(), t.nodes(), t.theme());
    }

    private final ArrayDeque<Toast> queue = new ArrayDeque<>();
    private final List<Toast> visible = new ArrayList<>();
    private V8Message.ToastLayout layout = V8Message.ToastLayout.DEFAULT;

    public void setLayout(V8Message.ToastLayout l) { layout = l; }
    public V8Message.ToastLayout layout() { return layout; }

    public void show(V8Message.Toast t) {
        for (Toast v : visible) {
            // An empty id never matches, so each empty-id push falls through to a new queued
            // toast.
            if (!t.id().isEmpty() && v.def.id().equals(t.id())) {
                v.def = t;
                v.view.setScene(scene(t));
                v.duration = clampDuration(t.durationMs());
                // Already on screen: skip the slide-in for the replacement.
                v.shownAt = Math.min(v.shownAt, net.minecraft.class_156.method_658() - SLIDE_MS);
                return;
            }
        }
        for (Toast q : queue) {
            if (!t.id().isEmpty() && q.def.id().equals(t.id())) {
                q.def = t;
                q.view.setScene(scene(t));
                q.duration = clampDuration(t.durationMs());
                // A queued replacement keeps its place in the queue.
                return;
            }
        }
        queue.add(new Toast(t));
    }

    public void reset() {
        queue.clear();
        visible.clear();
        layout = V8Message.ToastLayout.DEFAULT;
    }

    public void render(net.minecraft.class_332 g, int screenW, int screenH, float partialTicks) {
        if (visible.isEmpty() && queue.isEmpty()) return;
        long now = net.minecraft.class_156.method_658();
        // Retire elapsed toasts, then fill free slots from the queue.
        java.util.Iterator<Toast> it = visible.iterator();
        while (it.hasNext()) {
            Toast t = it.next();
            // A toast with shownAt < 0 cannot expire here; it gets stamped in the loop below.
            if (t.shownAt >= 0 && now - t.shownAt >= t.duration) it.remove();
        }
        // A zero or negative maxVisible still shows one toast.
        int max = Math.max(1, layout.maxVisible());
        while (visible.size() < max && !queue.isEmpty()) {
            visible.add(queue.poll());
        }

        int col = Anchor.column(layout.anchor());
        int row = Anchor.row(layout.anchor());
        // Running offset from the anchor, growing by each toast's height plus SPACING; it is
        // subtracted when the layout stacks upward.
        int stack = 0;
        for (Toast t : visible) {
            if (t.shownAt < 0) t.shownAt = now; // entered the visible set
            long age = now - t.shownAt;
            float in = Math.min(1f, age / (float) SLIDE_MS);
            // With duration 3000 and age 2850, out is 150/300 = 0.5; past the duration it clamps
            // to 0.
            float out = Math.min(1f, Math.max(0f, (t.duration - age) / (float) FADE_MS));
            // For example, in = 0.5 gives ease = 1 - 0.125 = 0.875.
            float ease = 1f - (1f - in) * (1f - in) * (1f - in); // ease-out cubic
            int w = t.def.w(), h = t.def.h();
            int x = Anchor.resolveX(layout.anchor(), layout.offX(), screenW, w);
            int y = Anchor.resolveY(layout.anchor(), layout.offY(), screenH, h)
                    + (layout.stackUp() ? -stack : stack);
            stack += h + SPACING;

            // For a 120-wide toast outside column 1, travel starts at 128 and shrinks to 0. Column
            // 2 shifts right and column 0 shifts left; column 1 shifts vertically by h + 8, down
            // for row 2 and up otherwise.
            int travel = Math.round((1f - ease) * (col == 1 ? h + 8 : w + 8));
            if (col == 2) x += travel;
            else if (col == 0) x -= travel;
            else if (row == 2) y += travel;
            else y -= travel;
            t.x = x;
            t.y = y;

            t.view.setAlpha(Math.min(in, out));
            t.view.render(g, x, y, 1f, -1_000_000, -1_000_000, partialTicks);
        }
    }

    /** Visible toast under the point, searched from the last one shown; null if none. */
    public Toast at(double mx, double my) {
        // Searching from the end returns the most recently added toast where toasts overlap.
        for (int i = visible.size() - 1; i >= 0; i--) {
            Toast t = visible.get(i);
            if (t.shownAt >= 0 && mx >= t.x && my >= t.y && mx < t.x + t.def.w() && my < t.y + t.def.h()) {
                return t;
            }
        }
        return null;
    }

    /**
     * Only affects the visible list; a queued toast with the same definition stays queued.
     */
    public void dismiss(Toast t) { visible.remove(t); }
}
