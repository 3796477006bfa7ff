package com.sytalin.vellum.client.scene;

/**
 * Animation sampler. Pure: given a preset, the defaults, the clock and the panel bounds, answer
 * "what does this element look like right now".
 *
 * <p>Everything here is deterministic; shake and wobble are smooth functions of time, never a noise
 * source. The same inputs always yield the same frame.
 *
 * <p>Progress below zero means the element has not started yet: entrances are hidden before they
 * start, exits are hidden once they finish.
 */
public final class AnimMath {
    private AnimMath() {}

    // Presets.
    public static final int FADE_IN = 0x00;
    public static final int FADE_OUT = 0x01;
    public static final int POP_IN = 0x02;
    /**
     * The slide groups must stay in LEFT, RIGHT, TOP, BOTTOM order. isIn/isOut test ranges, and
     * sample() passes the offset from each group's first preset to slide() as the direction.
     */
    public static final int SLIDE_IN_LEFT = 0x03;
    public static final int SLIDE_IN_RIGHT = 0x04;
    public static final int SLIDE_IN_TOP = 0x05;
    public static final int SLIDE_IN_BOTTOM = 0x06;
    public static final int SLIDE_OUT_LEFT = 0x07;
    public static final int SLIDE_OUT_RIGHT = 0x08;
    public static final int SLIDE_OUT_TOP = 0x09;
    public static final int SLIDE_OUT_BOTTOM = 0x0A;
    public static final int WOBBLE = 0x0B;
    public static final int SHAKE = 0x0C;
    /** A subtle scale swell (1 -> 1+amount -> 1). */
    public static final int PULSE = 0x0D;
    /** A short highlight flash (the element brightens then settles). */
    public static final int FLASH = 0x0E;
    /** A gentle vertical float (sine up/down). */
    public static final int FLOAT = 0x0F;

    /** Magnitudes used when {@code amount} is 0: wobble in degrees, shake in pixels. */
    public static final float DEFAULT_WOBBLE_DEG = 12f;
    public static final float DEFAULT_SHAKE_PX = 3f;
    /** Pulse as a scale fraction, flash as peak brightness, float in pixels. */
    public static final float DEFAULT_PULSE = 0.06f;
    public static final float DEFAULT_FLASH = 0.85f;
    public static final float DEFAULT_FLOAT_PX = 3f;

    /** Sentinel progress for "not started yet" — see {@link #progress}. */
    public static final double BEFORE = -1.0;

    /**
     * WOBBLE, SHAKE, PULSE, FLASH and FLOAT are neither in nor out. They show as identity before
     * start and keep their p=1 frame after finishing.
     */
    public static boolean isIn(int preset) {
        return preset == FADE_IN || preset == POP_IN
                || (preset >= SLIDE_IN_LEFT && preset <= SLIDE_IN_BOTTOM);
    }

    public static boolean isOut(int preset) {
        return preset == FADE_OUT || (preset >= SLIDE_OUT_LEFT && preset <= SLIDE_OUT_BOTTOM);
    }

    static double clamp01(double t) {
        return t < 0 ? 0 : (t > 1 ? 1 : t);
    }

    /**
     * Example: t=0.5 gives 0.875.
     */
    public static double easeOutCubic(double t) {
        t = clamp01(t);
        double u = 1 - t;
        return 1 - u * u * u;
    }

    /**
     * Example: t=0.5 gives 0.125.
     */
    public static double easeInCubic(double t) {
        t = clamp01(t);
        return t * t * t;
    }

    public static double easeInOutSine(double t) {
        t = clamp01(t);
        return -(Math.cos(Math.PI * t) - 1) / 2;
    }

    /** Standard back-out: overshoots ~10% then settles. */
    public static double easeOutBack(double t) {
        // It starts at exactly 0, peaks at about 1.10 near t≈0.58, and ends at exactly 1.
        t = clamp01(t);
        double s = 1.70158;
        double u = t - 1;
        return 1 + (s + 1) * u * u * u + s * u * u;
    }

    /**
     * Timeline progress in {@code [0,1)}, {@link #BEFORE} while the delay has not elapsed, or 1 once
     * finished. A negative {@code loop} repeats forever; 0 or 1 plays one cycle; N>1 plays N cycles.
     */
    public static double progress(long elapsed, int delayMs, int durationMs, int loop) {
        // BEFORE is returned whatever the duration. A zero or negative duration finishes as soon
        // as the delay passes.
        if (elapsed < delayMs) return BEFORE;
        if (durationMs <= 0) return 1;
        long t = elapsed - delayMs;
        // Example: delay 100, duration 400, loop 2. At elapsed 700, t=600 is in cycle 1, giving
        // 0.5. At elapsed 1000, t=900 is in cycle 2, giving 1. A forever loop never returns 1; it
        // wraps to 0.
        long cycle = t / durationMs;
        // At least one full cycle always plays, even for loop 0.
        if (loop >= 0 && cycle >= Math.max(1, loop)) return 1;
        return (double) (t % durationMs) / durationMs;
    }

    /** Convenience: {@link #sample} at the {@link #progress} of an {@link VScene.Animate} command. */
    public static Frame frame(VScene.Animate a, long elapsed) {
        return sample(a.preset(), progress(elapsed, a.delayMs(), a.durationMs(), a.loop()),
                a.amount(), a.w(), a.h());
    }

    /**
     * The frame for {@code preset} at progress {@code p}. Slides travel the element's own width or
     * height unless {@code amount} gives a distance in pixels. For WOBBLE, SHAKE, PULSE, FLASH and
     * FLOAT, {@code amount} overrides the magnitude (degrees, pixels, scale fraction, peak
     * brightness, pixels); 0 takes the default.
     */
    public static Frame sample(int preset, double p, float amount, int w, int h) {
        // Before start, only entrances hide and exits show untouched. After finishing, only exits
        // hide.
        if (p < 0) return isIn(preset) ? Frame.HIDDEN : Frame.IDENTITY;
        if (p >= 1 && isOut(preset)) return Frame.HIDDEN;
        p = clamp01(p);
        // Any amount of 0 or less takes the default. Sizes are floored at 1 so a zero-sized
        // element still travels.
        float horiz = amount > 0 ? amount : Math.max(1, w);
        float vert = amount > 0 ? amount : Math.max(1, h);
        switch (preset) {
            case FADE_IN: return alphaOnly((float) easeInOutSine(p));
            case FADE_OUT: return alphaOnly((float) (1 - easeInOutSine(p)));
            // Scale starts at 0 and overshoots. Alpha is full by p=0.25.
            case POP_IN: return new Frame(0, 0, (float) easeOutBack(p), 0, (float) clamp01(p * 4), 0, false);
            case SLIDE_IN_LEFT, SLIDE_IN_RIGHT, SLIDE_IN_TOP, SLIDE_IN_BOTTOM: {
                float off = (float) (1 - easeOutCubic(p));
                float a = (float) clamp01(p * 2.5);   // fade in over the first ~40%
                // Example at p=0.5: 12.5% of the distance remains and alpha is already 1.
                return slide(preset - SLIDE_IN_LEFT, off * horiz, off * vert, a);
            }
            case SLIDE_OUT_LEFT, SLIDE_OUT_RIGHT, SLIDE_OUT_TOP, SLIDE_OUT_BOTTOM: {
                float off = (float) easeInCubic(p);   // departing: starts by barely moving, leaves fast
                // Example at p=0.8: 51.2% of the distance is travelled and alpha is 0.6.
                float a = (float) clamp01((1 - p) * 3);   // fades out over the last third
                return slide(preset - SLIDE_OUT_LEFT, off * horiz, off * vert, a);
            }
            case WOBBLE: {
                float amp = amount > 0 ? amount : DEFAULT_WOBBLE_DEG;
                // 3 cycles, envelope-tapered so it settles instead of stopping mid-swing.
                double rot = amp * Math.sin(6 * Math.PI * p) * Math.sin(Math.PI * p);
                return new Frame(0, 0, 1, (float) rot, 1, 0, false);
            }
            case PULSE: {
                float amp = amount > 0 ? amount : DEFAULT_PULSE;
                // A single beat swelling out and back: sin^2 rises then relaxes over the whole timeline, so
                // it lands square on the start and end with no pop.
                double s = Math.sin(Math.PI * p);
                return new Frame(0, 0, (float) (1 + amp * s * s), 0, 1, 0, false);
            }
            case FLASH: {
                // Amount is capped at 1 here.
                float peak = amount > 0 ? Math.min(1, amount) : DEFAULT_FLASH;
                // Ramps to the peak over the first 15%, then decays quadratically; alpha stays flat.
                double f = p < 0.15 ? (p / 0.15) : Math.pow(1 - (p - 0.15) / 0.85, 2.0);
                return new Frame(0, 0, 1, 0, 1, (float) (peak * f), false);
            }
            case FLOAT: {
                float amp = amount > 0 ? amount : DEFAULT_FLOAT_PX;
                // One full sine cycle per timeline cycle — start and end coincide, so a looping FLOAT is
                // a seamless bob with no discontinuity at the loop point. Negative = upward.
                return new Frame(0, (float) (-amp * Math.sin(2 * Math.PI * p)), 1, 0, 1, 0, false);
            }
            case SHAKE: {
                float amp = amount > 0 ? amount : DEFAULT_SHAKE_PX;
                double decay = 1 - p;   // loses energy over the shake
                // Different frequencies per axis.
                double dx = amp * Math.sin(18 * Math.PI * p) * decay;
                double dy = amp * 0.6 * Math.sin(26 * Math.PI * p + 1.3) * decay;
                return new Frame((float) dx, (float) dy, 1, 0, 1, 0, false);
            }
            default: return Frame.IDENTITY;   // an unknown preset is "do nothing"
        }
    }

    private static Frame alphaOnly(float a) {
        return new Frame(0, 0, 1, 0, a, 0, false);
    }

    /** dir 0=left 1=right 2=top 3=bottom; (dx, dy) is the offset at full displacement. */
    private static Frame slide(int dir, float horiz, float vert, float alpha) {
        return switch (dir) {
            case 0 -> new Frame(-horiz, 0, 1, 0, alpha, 0, false);
            case 1 -> new Frame(horiz, 0, 1, 0, alpha, 0, false);
            case 2 -> new Frame(0, -vert, 1, 0, alpha, 0, false);
            default -> new Frame(0, vert, 1, 0, alpha, 0, false);
        };
    }

    /**
     * Compose a {@link Frame}'s offset and scale into a {@code scale(a, a) -> translate(tx, ty)}
     * transform: returns {@code {a', tx', ty'}} where {@code a} is the current scale and
     * {@code cx, cy} is the element's pivot. The element is scaled by {@code scale} about the pivot
     * and offset by {@code (dx, dy)}; rotation is not included.
     */
    public static float[] compose(float a, float tx, float ty, Frame f, float cx, float cy) {
        // The pivot stays fixed. Example: a=2, tx=0, scale 1.5, cx=10, dx=0 gives {3, -10}, and
        // x=10 still maps to 20.
        float s = f.scale();
        return new float[] { a * s, a * (cx + f.dx() - s * cx) + tx, a * (cy + f.dy() - s * cy) + ty };
    }

    /**
     * Invert one rotation-free pivot transform. Returns the point whose forward
     * {@code pivot + translate + (x - pivot) * scale} equals {@code transformed}.
     */
    public static float inverse(float transformed, float pivot, float translate, float scale) {
        // Scale must be non-zero. POP_IN at p=0 has scale 0, which makes the result infinite or
        // NaN.
        return (transformed - pivot - translate) / scale + pivot;
    }

    /**
     * A sampled presentation. {@link #isIdentity} lets the renderer skip the transform entirely
     * for the common "not animating" case.
     */
    public record Frame(float dx, float dy, float scale, float rotDeg, float alpha, float flash,
                        boolean hidden) {
        public static final Frame IDENTITY = new Frame(0, 0, 1, 0, 1, 0, false);
        public static final Frame HIDDEN = new Frame(0, 0, 1, 0, 0, 0, true);

        public boolean isIdentity() {
            return dx == 0 && dy == 0 && scale == 1 && rotDeg == 0 && alpha == 1 && flash == 0 && !hidden;
        }
    }
}
