package com.sytalin.vellum.client.scene;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_757;
import net.minecraft.class_7923;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

/** Client renderer for the animated scene nodes (wheel, reel, sparkles, stripes
 *  overlay). Everything is drawn with shaded triangle batches on pos_color. */
public final class AnimNodes {
    private AnimNodes() {}

    /** One node's render-side animation state: the wall-clock base and the dedup
     *  trackers for frame-driven one-shots. */
    static final class State {
        /** Wall-clock base of this node's effects, in class_156.method_658 millis. */
        final long start;
        /** One-shot effects already fired */
        boolean fired;
        /** Peg (wheel) or cell (reel) crossings last seen; Long.MIN_VALUE until first seen */
        long pegs = Long.MIN_VALUE;
        /** Wheel: wall-clock millis a peg was last passed (sets the flapper bounce) */
        long lastPegAt = Long.MIN_VALUE / 2;
        /** Wall-clock millis of the last tick sound (rate limit) */
        long lastTickSound = Long.MIN_VALUE / 2;
        /** Wheel: the stop was announced once */
        boolean stopped;

        State(long start) { this.start = start; }
    }

    /** Shaded triangle batch at a constant pre-transform z. */
    private static final class Tris {
        private final Matrix4f m;
        private final class_287 bb;
        private int count;

        Tris(class_332 g, float z) {
            g.method_51452();
            // The current pose matrix is copied, and vertices are transformed as they are added.
            // Later pose changes do not move this batch.
            this.m = new Matrix4f(g.method_51448().method_23760().method_23761()).translate(0f, 0f, z);
            this.bb = class_289.method_1348().method_60827(
                    class_293.class_5596.field_27379, class_290.field_1576);
        }

        void tri(float x1, float y1, int c1, float x2, float y2, int c2, float x3, float y3, int c3) {
            bb.method_22918(m, x1, y1, 0f).method_39415(c1);
            bb.method_22918(m, x2, y2, 0f).method_39415(c2);
            bb.method_22918(m, x3, y3, 0f).method_39415(c3);
            count++;
        }

        void quad(float x1, float y1, int c1, float x2, float y2, int c2,
                  float x3, float y3, int c3, float x4, float y4, int c4) {
            // Splits along the 1-3 diagonal, so the four corners must be given in order around the
            // quad.
            tri(x1, y1, c1, x2, y2, c2, x3, y3, c3);
            tri(x1, y1, c1, x3, y3, c3, x4, y4, c4);
        }

        void rect(float x1, float y1, float x2, float y2, int c) {
            quad(x1, y1, c, x2, y1, c, x2, y2, c, x1, y2, c);
        }

        /** Angular sector [a0,a1] degrees, clockwise from 12 o'clock. Vertex stops
         *  stay under about 6 degrees on every call size, so even small discs keep
         *  a smooth silhouette. */
        void sector(float cx, float cy, float r, double a0, double a1, int center, int edge) {
            // Each step covers at most 6 degrees, with at least 2 steps. A full disc gets 60
            // triangles, a 45 degree wedge 8, and a 3 degree sliver 2.
            int steps = Math.max(2, (int) Math.ceil(Math.abs(a1 - a0) / 6.0));
            float px = px(cx, r, a0);
            float py = py(cy, r, a0);
            for (int i = 1; i <= steps; i++) {
                // The angle is recomputed from i rather than accumulated, so the last vertex lands
                // exactly on a1 and neighbouring sectors meet without gaps.
                double a = a0 + (a1 - a0) * i / steps;
                float nx = px(cx, r, a);
                float ny = py(cy, r, a);
                tri(cx, cy, center, px, py, edge, nx, ny, edge);
                px = nx;
                py = ny;
            }
        }

        void disc(float cx, float cy, float r, int center, int edge) {
            sector(cx, cy, r, 0, 360, center, edge);
        }

        /** Annulus with a linear gradient from {@code inner} to {@code outer}. */
        void ring(float cx, float cy, float r1, float r2, int inner, int outer) {
            // At least 24 segments, more for large rings: r2 = 50 gives 60 quads.
            int steps = Math.max(24, (int) (r2 * 1.2f));
            for (int i = 0; i < steps; i++) {
                double a0 = 360.0 * i / steps;
                double a1 = 360.0 * (i + 1) / steps;
                quad(px(cx, r1, a0), py(cy, r1, a0), inner,
                        px(cx, r2, a0), py(cy, r2, a0), outer,
                        px(cx, r2, a1), py(cy, r2, a1), outer,
                        px(cx, r1, a1), py(cy, r1, a1), inner);
            }
        }

        /** One radial separator from {@code r1} to {@code r2}, {@code half} wide on
         *  either side of the spoke. */
        void spoke(float cx, float cy, double a, float r1, float r2, float half, int color) {
            double rad = Math.toRadians(a);
            // Angles run clockwise from 12 o'clock in y-down screen space. (nx, ny) is the
            // perpendicular used for the spoke's width.
            float dx = (float) Math.sin(rad), dy = (float) -Math.cos(rad);
            float nx = -dy * half, ny = dx * half;
            float x1 = cx + dx * r1, y1 = cy + dy * r1;
            float x2 = cx + dx * r2, y2 = cy + dy * r2;
            quad(x1 + nx, y1 + ny, color, x2 + nx, y2 + ny, color,
                    x2 - nx, y2 - ny, color, x1 - nx, y1 - ny, color);
        }

        /** 4-point star of {@code arm} length; transparent tips make it soft. */
        void star(float x, float y, float arm, int color, float tipAlpha) {
            if (arm <= 0.05f) return;
            // Tip alpha is the colour's alpha scaled. Alpha 200 with tipAlpha 0.15 gives tips at
            // 30.
            int tip = withAlpha(color, Math.round(((color >>> 24) & 0xFF) * tipAlpha));
            float t = Math.max(0.35f, arm * 0.26f);
            quad(x - arm, y, tip, x, y - t, color, x + arm, y, tip, x, y + t, color);
            quad(x, y - arm, tip, x + t, y, color, x, y + arm, tip, x - t, y, color);
        }

        /** Soft frame around a box: {@code inner} at the box edge, fading to
         *  transparent {@code spread} further out. */
        void glowFrame(float x1, float y1, float x2, float y2, float spread, int inner) {
            // The outer colour keeps the RGB and drops alpha to 0, so the fade does not darken
            // toward black.
            int outer = inner & 0x00FFFFFF;
            float ox1 = x1 - spread, oy1 = y1 - spread, ox2 = x2 + spread, oy2 = y2 + spread;
            quad(ox1, oy1, outer, ox2, oy1, outer, x2, y1, inner, x1, y1, inner);
            quad(x2, y1, inner, ox2, oy1, outer, ox2, oy2, outer, x2, y2, inner);
            quad(x1, y2, inner, x2, y2, inner, ox2, oy2, outer, ox1, oy2, outer);
            quad(ox1, oy1, outer, x1, y1, inner, x1, y2, inner, ox1, oy2, outer);
        }

        void draw() {
            class_9801 mesh = bb.method_60794();
            if (mesh == null) return;
            RenderSystem.setShader(class_757::method_34540);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Cull is off because winding varies: sectors run either way depending on the sign of
            // a1 - a0, and the quads use caller order. Cull is switched back on afterwards.
            RenderSystem.disableCull();
            class_286.method_43433(mesh);
            RenderSystem.enableCull();
        }

        private static float px(float cx, float r, double a) {
            return cx + r * (float) Math.sin(Math.toRadians(a));
        }

        private static float py(float cy, float r, double a) {
            return cy - r * (float) Math.cos(Math.toRadians(a));
        }
    }

    // --- drawing ---

    // Palette.
    private static final int RIM_DARK = 0xFF2A1E0C;   // dark outer dial (opaque)
    private static final int RIM_GOLD_IN = 0xFFF2D27A;   // gold rim ring, inner edge
    private static final int RIM_GOLD_OUT = 0xFFA87A26;   // gold rim ring, outer edge
    private static final int DIVIDER = 0xD0181820;   // dark radial separator
    private static final int DIVIDER_HI = 0x38FFFFFF;   // soft light edge beside it
    private static final int BALL_RED = 0xFFE3350D;   // saucer red (opaque)
    private static final int BALL_RED_HI = 0xFFFF6A48;   // lighter red toward the saucer centre
    private static final int BALL_WHITE = 0xFFF6F6F8;   // saucer white (opaque)
    private static final int BALL_WHITE_LO = 0xFFC9CAD4;   // saucer white shadow toward the rim
    private static final int BALL_INK = 0xFF16161C;   // dark outline for hub, pegs and flapper (opaque)
    private static final double MAX_FLAP_DEG = 30;        // flapper tilt at full deflection

    /** Draw one angular-segment wheel and return the item hovered this frame
     *  (or null). All timing comes from {@code st}'s clock and tick trackers. */
    static VScene.SceneItem renderWheel(class_332 g, class_327 font, VScene.Wheel wheel, State st, int x, int y, float mx, float my, boolean sounds) {
        List<VScene.WheelSegment> segs = wheel.segments();
        int n = segs.size();
        // An empty wheel draws nothing and also avoids dividing by n below.
        if (n == 0) return null;
        long now = class_156.method_658();
        long elapsed = now - st.start;
        double w = WheelMath.segmentDegrees(n);
        double frac = WheelMath.landingFraction(wheel.seed());
        double start = WheelMath.startRotation(n);
        double fin = WheelMath.finalRotation(n, wheel.targetIndex(), wheel.turns(), frac);
        double over = WheelMath.overshoot(n, frac);
        double rot = WheelMath.rotationAt(elapsed, wheel.spinMillis(), start, fin, over);
        boolean done = elapsed >= wheel.spinMillis();

        // Peg crossings drive the flapper bounce and the tick sound. Crossings are
        // tracked in the wheel's own rotation space (frame rate has no influence).
        long pegs = WheelMath.pegsPassed(rot, n);
        // The first frame only records the crossing count, so a node first seen mid-spin does not
        // tick or bounce at once.
        if (st.pegs == Long.MIN_VALUE) {
            st.pegs = pegs;
        } else if (pegs != st.pegs) {
            st.pegs = pegs;
            // This is set even when sounds are off or rate-limited, so the flapper bounces on
            // every peg.
            st.lastPegAt = now;
            // Ticks are at least 45 ms apart, which is at most about 22 per second.
            if (sounds && now - st.lastTickSound >= 45) {
                st.lastTickSound = now;
                // Approximate instantaneous speed from a 16 ms step and map it,
                // relative to the peak speed, to the tick's pitch.
                double prev = WheelMath.rotationAt(elapsed - 16, wheel.spinMillis(), start, fin, over);
                double speed = Math.abs(rot - prev) / 16.0;
                double peak = WheelMath.peakSpeed(wheel.spinMillis(), start, fin, over);
                // Peak speed is guarded against zero so a degenerate spin maps to ratio 0 instead
                // of dividing by zero.
                float pitch = WheelMath.tickPitch(peak <= 0 ? 0 : speed / peak);
                play(class_1109.method_4757(class_3417.field_15204.comp_349(), pitch, 0.45f));
            }
        }
        if (done && !st.stopped) {
            st.stopped = true;
            // A zero-length spin is shown already settled, so it gets no stop sound.
            if (sounds && wheel.spinMillis() > 0) play(class_1109.method_4757(class_3417.field_15195, 1f, 0.7f));
        }
        // Once done, only the decaying spring moves the flapper.
        double push = done ? 0 : WheelMath.flapperPush(rot, n);
        // The trackers start at Long.MIN_VALUE / 2, not MIN_VALUE, so "now - st.lastPegAt" here
        // and "now - st.lastTickSound" above cannot overflow. Before any peg the difference is
        // huge, and the first tick always passes the rate limit.
        double spring = WheelMath.flapperSpring(now - st.lastPegAt);
        // Post-peg bounce may rebound past neutral, clamped to [-0.35, 1].
        double flap = MAX_FLAP_DEG * Math.max(push, Math.max(-0.35, Math.min(1, spring)));

        float r = wheel.w() / 2f;
        float cx = x + r, cy = y + wheel.h() / 2f;
        float rw = r * 0.89f;  // segment disc radius
        Tris t = new Tris(g, 0);

        // 1) casing shadow
        t.disc(cx + r * 0.03f, cy + r * 0.05f, r * 1.01f, 0x60000000, 0x10000000);

        // 2) dark dial, gold rim ring and a dark inner lip
        t.disc(cx, cy, r, RIM_DARK | 0xFF000000, RIM_DARK | 0xFF000000);
        t.ring(cx, cy, r * 0.885f, r * 0.975f, RIM_GOLD_IN, RIM_GOLD_OUT);
        t.ring(cx, cy, r * 0.885f, r * 0.900f, 0xFF6A4C18, 0xFF6A4C18);

        // 3) segments with a radial gradient. Alternating wedges get a slight
        // tonal step so edges read at a glance.
        for (int i = 0; i < n; i++) {
            int c = 0xFF000000 | segs.get(i).color();
            float k = (i % 2 == 1) ? -0.14f : 0f;
            // For odd n, wedges n-1 and 0 are both even-indexed and would share a tone across the
            // wrap. With n = 5, wedges 4 and 0 would otherwise both be unshaded.
            if (n % 2 == 1 && i == n - 1) k = -0.07f; // keep the wrap edge readable for odd n
            c = shade(c, k);
            double a0 = i * w + rot;
            t.sector(cx, cy, rw, a0, a0 + w, shade(c, -0.38f), shade(c, 0.16f));
        }

        // 4) settle pulse on the target wedge
        if (done) {
            // The pulse period is 2π·140 ≈ 880 ms. Edge alpha runs 40..110, and the centre gets a
            // third of that.
            float p = (float) (0.5 + 0.5 * Math.sin((now - st.start - wheel.spinMillis()) / 140.0));
            int a = Math.round(40 + 70 * p);
            // floorMod maps any target index into 0..n-1, so -1 with n = 8 highlights wedge 7.
            double a0 = Math.floorMod(wheel.targetIndex(), n) * w + rot;
            t.sector(cx, cy, rw, a0, a0 + w, withAlpha(0x00FFFFFF, a / 3), withAlpha(0x00FFFFFF, a));
        }

        // 5) dark film toward the disc edge, plus a dark divider with a light edge
        // beside it at every segment boundary; dividers start at the hub radius.
        t.ring(cx, cy, rw * 0.90f, rw, 0x00000000, 0x55000000);
        for (int i = 0; i < n; i++) {
            double a = i * w + rot;
            t.spoke(cx, cy, a, r * 0.20f, rw, Math.max(0.45f, r * 0.008f), DIVIDER);
            t.spoke(cx, cy, a + 0.9, r * 0.20f, rw, Math.max(0.3f, r * 0.005f), DIVIDER_HI);
        }

        // 6) bulb ring just outside the disc: chasing lights while spinning,
        // blinking together once settled.
        float ringR = r * 0.937f;
        float bulb = Math.max(1.1f, r * 0.026f);
        // The phase comes from the wall clock, so the chase steps every 85 ms regardless of the
        // node start.
        int phase = (int) (now / 85);
        // Once settled, all bulbs toggle together every 220 ms.
        boolean flash = done && ((now - st.start - wheel.spinMillis()) / 220) % 2 == 0;
        for (int i = 0; i < n; i++) {
            double a = (i + 0.5) * w + rot;
            boolean on = done ? flash : (i + phase) % 2 == 0;
            float bx = Tris.px(cx, ringR, a), by = Tris.py(cy, ringR, a);
            if (on) {
                t.disc(bx, by, bulb * 2.4f, 0x70FFE27A, 0x00FFE27A); // light spill on the dial
                t.disc(bx, by, bulb, 0xFFFFFFF0, 0xFFFFE07A);          // lit bead: white to glowing gold
            } else {
                t.disc(bx, by, bulb, 0xFF8A7038, 0xFF5A4620);           // unlit bead
            }
        }

        // 6b) pegs at the segment boundaries: dark rim with a lit dome offset
        // toward the top left.
        float peg = Math.max(1.3f, r * 0.034f);
        for (int i = 0; i < n; i++) {
            double a = i * w + rot;
            float px = Tris.px(cx, ringR, a), py = Tris.py(cy, ringR, a);
            t.disc(px, py, peg + 0.6f, BALL_INK, BALL_INK);            // dark separator rim
            t.disc(px - peg * 0.2f, py - peg * 0.2f, peg, 0xFFFFFFFF, 0xFFB8BAC4); // bright top-left edge = dome
        }

        // 7) central saucer: twin-colour disc, dark housing ring, glossy dome.
        float rh = r * 0.20f;
        // drop shadow, then the dark housing
        t.disc(cx + rh * 0.08f, cy + rh * 0.12f, rh * 1.12f, 0x50000000, 0x00000000);
        t.disc(cx, cy, rh + Math.max(0.8f, rh * 0.09f), BALL_INK, BALL_INK);
        t.sector(cx, cy, rh, -90, 90, BALL_RED_HI, BALL_RED);   // red top half, lighter toward the centre
        t.sector(cx, cy, rh, 90, 270, BALL_WHITE, BALL_WHITE_LO); // white bottom half, shadowed toward the rim
        // dark band across the equator
        {
            float band = Math.max(0.6f, rh * 0.11f);
            // bx is the half-chord at the band's half-height, so the band's ends stay inside the
            // saucer circle. With rh = 10 and band = 1.1, bx ≈ 9.94.
            float bx = (float) Math.sqrt(Math.max(0, rh * rh - band * band));
            t.rect(cx - bx, cy - band, cx + bx, cy + band, BALL_INK);
        }
        // hub emblem: dark rim + white face, so it reads against either half
        t.disc(cx, cy, rh * 0.36f, BALL_INK, BALL_INK);
        t.disc(cx, cy, rh * 0.26f, BALL_WHITE, BALL_WHITE_LO);
        t.ring(cx, cy, rh * 0.15f, rh * 0.18f, 0xFFB0B2BC, 0xFFB0B2BC); // thin ring on the hub face
        t.disc(cx - rh * 0.45f, cy - rh * 0.52f, rh * 0.17f, 0xA0FFFFFF, 0x00FFFFFF); // specular dome highlight

        // The disc batch is flushed before the icons so they draw over it. The flapper uses a
        // separate batch at z 250 so it draws over them.
        t.draw();

        // 8) item icons at 0.6r plus hover. Icon scale is bounded by the chord
        // between neighbouring icons (2r*sin(pi/n)) as well as by the radius.
        VScene.SceneItem hovered = null;
        float ri = r * 0.60f;
        // Example with n = 8 and r = 50: ri = 30 and chord ≈ 22.96. Then min(15.15, 15) / 16 gives
        // a scale of about 0.94.
        float chord = (float) (2f * ri * Math.sin(Math.PI / n));
        float s = Math.max(0.55f, Math.min(1.6f, Math.min(chord * 0.66f, r * 0.3f) / 16f));
        for (int i = 0; i < n; i++) {
            VScene.WheelSegment seg = segs.get(i);
            if (seg.item() == null) continue;
            double a = (i + 0.5) * w + rot;
            float ix = Tris.px(cx, ri, a), iy = Tris.py(cy, ri, a);
            class_1799 stack = SceneView.buildStack(seg.item());
            if (!stack.method_7960()) {
                g.method_51448().method_22903();
                g.method_51448().method_46416(ix - 8 * s, iy - 8 * s, 0);
                g.method_51448().method_22905(s, s, 1f);
                g.method_51427(stack, 0, 0);
                g.method_51431(font, stack, 0, 0);
                g.method_51448().method_22909();
            }
            // Hover is tested even when the stack is empty. Where icon boxes overlap, the later
            // segment wins.
            if (Math.abs(mx - ix) <= 8 * s && Math.abs(my - iy) <= 8 * s) hovered = seg.item();
        }

        // 9) flapper: a red paddle at the top of the wheel, tilting on its pivot
        float pivotY = cy - r * 0.985f;
        float len = r * 0.25f;
        float half = r * 0.085f;
        double phi = Math.toRadians(flap);
        float sin = (float) Math.sin(phi), cos = (float) Math.cos(phi);
        // At flap 0 the tip hangs straight down from the pivot. Positive angles swing the tip
        // right, and the base edge stays perpendicular to the paddle.
        float tipX = cx + len * sin, tipY = pivotY + len * cos;
        float bx1 = cx - half * cos, by1 = pivotY + half * sin;
        float bx2 = cx + half * cos, by2 = pivotY - half * sin;
        Tris flapper = new Tris(g, 250); // drawn above the item icons
        float outline = Math.max(0.7f, r * 0.016f); // outline width around the triangle
        // The outline is the face triangle pushed outward from its centroid. The tip moves 1.6x as
        // far so the point stays visible.
        float gx = (bx1 + bx2 + tipX) / 3f, gy = (by1 + by2 + tipY) / 3f;
        float[] ob1 = outward(bx1, by1, gx, gy, outline);
        float[] ob2 = outward(bx2, by2, gx, gy, outline);
        float[] ot = outward(tipX, tipY, gx, gy, outline * 1.6f);
        // shadow
        float sx = Math.max(0.6f, r * 0.012f), sy = Math.max(1.0f, r * 0.022f);
        flapper.tri(ob1[0] + sx, ob1[1] + sy, 0x58000000, ob2[0] + sx, ob2[1] + sy, 0x58000000,
                ot[0] + sx, ot[1] + sy, 0x58000000);
        // dark outline then red face
        flapper.tri(ob1[0], ob1[1], BALL_INK, ob2[0], ob2[1], BALL_INK, ot[0], ot[1], BALL_INK);
        flapper.tri(bx1, by1, BALL_RED_HI, cx, pivotY, BALL_RED_HI, tipX, tipY, BALL_RED);
        flapper.tri(cx, pivotY, BALL_RED, bx2, by2, 0xFFB02408, tipX, tipY, 0xFFB02408);
        // pivot cap: dark rim + gold face + specular
        float cap = Math.max(1.4f, r * 0.055f);
        flapper.disc(cx, pivotY, cap + outline, BALL_INK, BALL_INK);
        flapper.disc(cx, pivotY, cap, RIM_GOLD_IN, RIM_GOLD_OUT);
        flapper.disc(cx - cap * 0.3f, pivotY - cap * 0.3f, cap * 0.4f, 0xC0FFFFFF, 0x00FFFFFF);
        flapper.draw();

        return hovered;
    }

    /** Push point ({@code x,y}) away from the centroid {@code cx,cy} by
     *  {@code d}; a point on the centroid is returned unchanged. */
    private static float[] outward(float x, float y, float cx, float cy, float d) {
        float dx = x - cx, dy = y - cy;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 1e-4f) return new float[] {x, y};
        return new float[] {x + dx / len * d, y + dy / len * d};
    }

    // --- sparkles ---

    /** Sparkles: pulsing glow frame around the focus box, a decaying burst right
     *  after the start, and orbiting twinkling stars, all in one triangle batch. */
    static void renderSparkles(class_332 g, VScene.Sparkles sp, State st, int x, int y) {
        long t = class_156.method_658() - st.start;
        if (t < 0) return; // nothing before the start
        int base = 0xFF000000 | (sp.color() & 0x00FFFFFF);
        // resolve the box, falling back to the node's center
        float fx1 = x + sp.focusX(), fy1 = y + sp.focusY();
        float fx2 = fx1 + Math.max(0, sp.focusW()), fy2 = fy1 + Math.max(0, sp.focusH());
        // A zero or negative focus size collapses the box to the node centre, giving hx = hy = 0.
        if (sp.focusW() <= 0 || sp.focusH() <= 0) {
            fx1 = fx2 = x + sp.w() / 2f;
            fy1 = fy2 = y + sp.h() / 2f;
        }
        float cx = (fx1 + fx2) / 2f, cy = (fy1 + fy2) / 2f;
        float hx = (fx2 - fx1) / 2f, hy = (fy2 - fy1) / 2f;
        Tris tr = new Tris(g, 0);

        if ((sp.flags() & 1) != 0) { // frame glow
            // The glow breathes with a 1700 ms period, with alpha 70..140 and spread 7..11.
            float p = (float) (0.5 + 0.5 * Math.sin(t * Math.PI * 2 / 1700.0));
            int a = Math.round(70 + 70 * p);
            tr.glowFrame(fx1, fy1, fx2, fy2, 7f + 4f * p, withAlpha(base, a));
            tr.glowFrame(fx1 - 1, fy1 - 1, fx2 + 1, fy2 + 1, 2.5f, withAlpha(lerp(base, 0xFFFFFFFF, 0.5f), Math.round(60 + 60 * p)));
        }
        if ((sp.flags() & 2) != 0 && t < 900) { // one-shot burst
            float q = t / 900f;
            // Ease-out cubic: q = 0.5 gives 0.875, so rays travel fast at first and then slow
            // down.
            float ease = 1f - (1f - q) * (1f - q) * (1f - q);
            if (t < 260) { // brief bright flash of the frame
                float f = 1f - t / 260f;
                tr.glowFrame(fx1, fy1, fx2, fy2, 4f + 16f * (1f - f), withAlpha(0x00FFFFFF, Math.round(200 * f)));
            }
            int rays = 16;
            for (int i = 0; i < rays; i++) {
                long h = WheelMath.mix(sp.seed() * 31 + i);
                // Each ray's angle is jittered by up to 0.35 of the ray spacing, deterministically
                // from seed and index.
                double ang = 2 * Math.PI * (i + 0.35 * unit(h)) / rays;
                float dist = 4f + (26f + 14f * (float) unit(h >>> 7)) * ease;
                float ex = (float) Math.cos(ang) * (hx + dist);
                float ey = (float) Math.sin(ang) * (hy + dist) - 6f * ease; // burst rises
                int col = (i % 3 == 0) ? 0xFFFFFFFF : (i % 3 == 1) ? base : lerp(base, 0xFFFFFFFF, 0.45f);
                int alpha = Math.round(255 * (1f - q));
                tr.star(cx + ex, cy + ey, 1.2f + 2.6f * (1f - q), withAlpha(col, alpha), 0.15f);
            }
        }
        // ambient stars, each on its own seeded orbit
        for (int k = 0; k < sp.count(); k++) {
            long h0 = WheelMath.mix(sp.seed() ^ (25214903917L * (k + 1)));
            // The period falls in 1100..1999 ms, and the phase staggers stars that share a period.
            long period = 1100 + Math.floorMod(h0, 900);
            long phase = Math.floorMod(h0 >>> 20, period);
            long tt = t + phase;
            long cycle = tt / period;
            float q = (float) (tt % period) / period;
            // A new hash per cycle gives each lifetime a fresh orbit, while a position stays fixed
            // within one cycle.
            long h = WheelMath.mix(h0 + cycle * (-7046029254386353131L));
            double ang = 2 * Math.PI * unit(h);
            float u1 = (float) unit(h >>> 3), u2 = (float) unit(h >>> 9), u3 = (float) unit(h >>> 15);
            float rx = hx + 3f + 9f * u1, ry = hy + 3f + 7f * u1;
            float dx = (float) Math.cos(ang), dy = (float) Math.sin(ang);
            float drift = q * (5f + 9f * u2); // slow outward drift while it lives
            float px = cx + dx * (rx + drift);
            float py = cy + dy * (ry + drift) - q * (5f + 7f * u3); // and a gentle float up
            // Life is 0 at both ends of the cycle, so the star grows and fades. Near zero the arm
            // falls under star's 0.05 cutoff and nothing is drawn.
            float life = (float) Math.sin(Math.PI * q);
            float twinkle = 0.75f + 0.25f * (float) Math.sin(t / 70.0 + k * 1.9);
            float arm = (1.3f + 2.0f * u3) * life * twinkle;
            int col = (k % 3 == 0) ? 0xFFFFFFFF : (k % 3 == 1) ? base : lerp(base, 0xFFFFFFFF, 0.45f);
            int alpha = Math.round(255 * (float) Math.pow(life, 0.8) * (0.7f + 0.3f * twinkle));
            tr.star(px, py, arm, withAlpha(col, alpha), 0.2f);
        }
        tr.draw();
    }

    /** Sparkles around a box, drawn in a node with a 16px margin on every side
     *  and the box itself as the focus. */
    public static void drawSparkles(
            class_332 g, int color, int count, long seed, long startMillis,
            int x, int y, int w, int h, int flags
    ) {
        // The node extends 16 px past the box on every side, and the focus at (16,16) sized w x h
        // lines up exactly with x, y, w, h.
        VScene.Sparkles sp = new VScene.Sparkles(
                "", x - 16, y - 16, w + 32, h + 32, color, count, seed,
                16, 16, w, h, flags);
        // A fresh State is made each call, so all timing comes from startMillis and callers must
        // keep it stable between frames.
        renderSparkles(g, sp, new State(startMillis), x - 16, y - 16);
    }

    public static void drawBurst(class_332 g, float cx, float cy, float r, float alpha) {
        // Near-zero alpha or radius is skipped so no empty batch is issued.
        if (alpha <= 0.003f || r <= 0.5f) return;
        Tris tr = new Tris(g, 0);
        tr.disc(cx, cy, r, withAlpha(0x00FFFFFF, Math.round(235 * Math.min(1f, alpha))), 0x00FFFFFF);
        tr.draw();
    }

    /** Reel: a strip that rolls along its own clock, with a motion veil while it
     *  whirls, a tick sound per passing cell, and a winner highlight on the centre
     *  slot once it settles. */
    static VScene.SceneItem renderReel(class_332 g, class_327 font, VScene.Reel reel, State st, int x, int y, float mx, float my, boolean sounds) {
        List<VScene.SceneItem> strip = reel.strip();
        int n = strip.size();
        if (n == 0 || reel.w() <= 0 || reel.h() <= 0) return null;
        long now = class_156.method_658();
        long elapsed = now - st.start;
        double p = ReelMath.position(reel, elapsed);
        int stopAt = reel.startDelayMs() + reel.spinMillis();
        boolean spinning = elapsed > reel.startDelayMs() && elapsed < stopAt && reel.spinMillis() > 0;
        boolean done = elapsed >= stopAt;
        double speed = spinning ? ReelMath.speed(reel, elapsed) : 0;

        long crossed = ReelMath.crossings(p);
        if (st.pegs == Long.MIN_VALUE) {
            st.pegs = crossed;
        } else if (crossed != st.pegs) {
            st.pegs = crossed;
            // Flag 1 enables ticks, which are at least 40 ms apart and only sound while spinning.
            if (sounds && spinning && (reel.flags() & 1) != 0 && now - st.lastTickSound >= 40) {
                st.lastTickSound = now;
                play(class_1109.method_4757(class_3417.field_15204.comp_349(), ReelMath.tickPitch(speed), 0.3f));
            }
        }

        int cellH = Math.max(8, reel.cellH());
        float cx = x + reel.w() / 2f, cy = y + reel.h() / 2f;
        float size = Math.max(8f, Math.min(cellH * 0.74f, reel.w() * 0.74f));
        float s = size / 16f;
        // Enough cells are drawn to cover half the height above and below the centre, plus one.
        // For h = 64 and cellH = 20 that is ceil(1.6) + 1 = 3, so 7 cells.
        int reach = (int) Math.ceil(reel.h() / 2.0 / cellH) + 1;
        long base = (long) Math.floor(p);
        for (long k = base - reach; k <= base + reach; k++) {
            // Cell k sits (p - k) cells below the centre, so as p grows the strip moves down.
            float iy = cy + (float) ((p - k) * cellH);
            if (iy < y - size || iy > y + reel.h() + size) continue;
            // the strip wraps around
            VScene.SceneItem item = strip.get((int) Math.floorMod(k, (long) n));
            class_1799 stack = item == null ? class_1799.field_8037 : SceneView.buildStack(item);
            if (stack.method_7960()) continue;
            g.method_51448().method_22903();
            g.method_51448().method_46416(cx - 8 * s, iy - 8 * s, 0);
            g.method_51448().method_22905(s, s, 1f);
            g.method_51427(stack, 0, 0);
            g.method_51448().method_22909();
        }

        Tris t = new Tris(g, 250);
        float x1 = x, y1 = y, x2 = x + reel.w(), y2 = y + reel.h();
        // motion veil while the strip whirls (flag 4)
        int shade = reel.shade();
        // A shade with zero alpha gives no fades, and the veil falls back to black.
        int veilRgb = (shade >>> 24) != 0 ? shade : 0xFF000000;
        if ((reel.flags() & 4) != 0 && speed > 0) {
            // The veil reaches full strength at speed 26 and is quadratic below it. Speed 13 gives
            // alpha 120 * 0.25 = 30.
            float k = (float) Math.min(1, speed / ReelMath.PEAK_CELLS_PER_SECOND);
            t.rect(x1, y1, x2, y2, withAlpha(veilRgb, Math.round(120 * k * k)));
        }
        // shade fades (top/bottom), explicit alpha
        if ((shade >>> 24) != 0) {
            // Edge alpha is 95% of the shade's alpha.
            int edge = withAlpha(shade, Math.min(255, Math.round(((shade >>> 24) & 0xFF) * 0.95f)));
            int clear = withAlpha(shade, 0);
            float band = Math.max(4f, reel.h() * 0.3f);
            t.quad(x1, y1, edge, x2, y1, edge, x2, y1 + band, clear, x1, y1 + band, clear);
            t.quad(x1, y2 - band, clear, x2, y2 - band, clear, x2, y2, edge, x1, y2, edge);
        }
        // winner highlight on the centre slot once settled (when winColor has alpha)
        if (reel.winColor() >>> 24 != 0 && done) {
            float gl = ReelMath.winGlow(elapsed - stopAt);
            float py1 = cy - cellH / 2f, py2 = cy + cellH / 2f;
            // a brief bright bloom across the slot on settle
            float flash = Math.max(0f, 1f - (elapsed - stopAt) / 350f);
            if (flash > 0) t.rect(x1, py1, x2, py2, withAlpha(0x00FFFFFF, Math.round(150 * flash * flash)));
            int c = withAlpha(reel.winColor(), Math.round(235 * gl));
            int c0 = withAlpha(reel.winColor(), 0);
            float border = Math.max(1.5f, cellH * 0.05f);
            float glowDepth = Math.max(4f, cellH * 0.22f);
            t.rect(x1, py1, x2, py1 + border, c);
            t.rect(x1, py2 - border, x2, py2, c);
            // The side bars stop short of the top and bottom bars so the corners are not blended
            // twice.
            t.rect(x1, py1 + border, x1 + border, py2 - border, c);
            t.rect(x2 - border, py1 + border, x2, py2 - border, c);
            // inner glow fading inward from the frame
            int ci = withAlpha(reel.winColor(), Math.round(110 * gl));
            t.quad(x1 + border, py1 + border, ci, x2 - border, py1 + border, ci, x2 - border, py1 + border + glowDepth, c0, x1 + border, py1 + border + glowDepth, c0);
            t.quad(x1 + border, py2 - border - glowDepth, c0, x2 - border, py2 - border - glowDepth, c0, x2 - border, py2 - border, ci, x1 + border, py2 - border, ci);
        }
        t.draw();
        // hover only the settled centre slot
        if (done && mx >= x1 && mx < x2 && my >= cy - cellH / 2f && my < cy + cellH / 2f) {
            // An out-of-range stopIndex falls back to item 0.
            return strip.get(reel.stopIndex() >= 0 && reel.stopIndex() < n ? reel.stopIndex() : 0);
        }
        return null;
    }

    // --- stripes overlay ---

    /** Animated stripes: a solid fill of colour A plus drifting bands of colour B,
     *  in one triangle batch. */
    static void renderStripes(class_332 g, VScene.Stripes s, int x, int y) {
        if (s.w() <= 0 || s.h() <= 0) return;
        int a = scaleAlpha(s.colorA(), s.alpha());
        int b = scaleAlpha(s.colorB(), s.alpha());
        // The offset comes from the absolute wall clock, not a node start, so all stripes drift in
        // step.
        double offset = s.speedPxPerSec() * (class_156.method_658() / 1000.0);
        Tris tr = new Tris(g, 0);
        if ((a >>> 24) != 0) tr.rect(x, y, x + s.w(), y + s.h(), a);
        if ((b >>> 24) != 0) {
            for (float[] poly : StripeMath.bands(s.w(), s.h(), s.stripeWidth(), s.angleDeg(), offset)) {
                int n = poly.length / 2;
                // Fan triangulation from vertex 0 assumes each band polygon is convex. A polygon
                // with fewer than 3 points adds nothing.
                for (int i = 1; i + 1 < n; i++) {
                    tr.tri(x + poly[0], y + poly[1], b,
                            x + poly[i * 2], y + poly[i * 2 + 1], b,
                            x + poly[i * 2 + 2], y + poly[i * 2 + 3], b);
                }
            }
        }
        tr.draw();
    }

    /** Flat translucent fill of a rectangle. */
    static void renderFlash(class_332 g, float x1, float y1, float x2, float y2,
                             float alpha, int color) {
        if (alpha <= 0.003f) return;
        Tris tr = new Tris(g, 0);
        tr.rect(x1, y1, x2, y2, withAlpha(color, Math.round(255 * Math.min(1f, alpha))));
        tr.draw();
    }

    // --- plumbing ---

    /** Fire-and-forget UI sound; an invalid id is silent, an unregistered one is
     *  played as a variable-range sound event. */
    public static void playUiSound(String soundId, float volume, float pitch) {
        if (soundId == null || soundId.isEmpty()) return;
        class_2960 rl = class_2960.method_12829(soundId);
        if (rl == null) return;
        class_3414 event = class_7923.field_41172.method_10223(rl);
        // For an id that is not registered, an event is created from the id.
        if (event == null) event = class_3414.method_47908(rl);
        play(class_1109.method_4757(event,
                pitch <= 0 ? 1f : pitch, volume <= 0 ? 1f : volume));
    }

    private static void play(class_1109 sound) {
        try {
            // Any failure while playing is swallowed, so sound can never break rendering.
            class_310.method_1551().method_1483().method_4873(sound);
        } catch (Throwable ignored) {  // sound failures are ignored
        }
    }

    /** Uniform [0,1) from a 64-bit hash. */
    private static double unit(long h) {
        // The top 53 bits are scaled by 2^-53, so the result is below 1. h is mixed again, so the
        // shifted inputs the callers pass give uncorrelated values.
        return (WheelMath.mix(h) >>> 11) * 0x1.0p-53;
    }

    /** Replace the alpha channel of an ARGB int, clamped to 0..255. */
    static int withAlpha(int rgb, int a) {
        // Alpha is clamped, so 300 becomes 255 and -5 becomes 0.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0x00FFFFFF);
    }

    /** Lighten (k > 0, toward white) or darken (k < 0, toward black) an ARGB
     *  color. */
    static int shade(int argb, float k) {
        // Example: k = 0.5 moves halfway to white, and k = -0.38 moves 38% toward black.
        return k >= 0 ? lerp(argb, 0xFFFFFFFF, k) : lerp(argb, 0xFF000000, -k);
    }

    static int lerp(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF, aa = a >>> 24;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF, ba = b >>> 24;
        return (Math.round(aa + (ba - aa) * t) << 24) | (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8) | Math.round(ab + (bb - ab) * t);
    }

    /** Multiply an ARGB color's alpha by {@code alpha}/255, keeping the hue. */
    static int scaleAlpha(int argb, int alpha) {
        // Example: alpha 200 scaled by 128 gives round(100.4) = 100.
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0, Math.min(255, alpha)) / 255f);
        return (a << 24) | (argb & 0x00FFFFFF);
    }
}
