package com.sytalin.vellum.client.scene;

/**
 * Pure math of the spinning wheel: segmenting, the spin profile, the flapper
 * model and the tick pitch. No render state.
 */
public final class WheelMath {

    /**
     * These bounds match landingFraction, which computes 0.22 + 0.56 * unit.
     */
    public static final double MIN_FRACTION = 0.22;
    public static final double MAX_FRACTION = 0.78;

    private WheelMath() {}

    /** Degrees per segment for an {@code n}-segment wheel. */
    public static double segmentDegrees(int n) {
        return 360.0 / Math.max(1, n);
    }

    /** SplitMix64 finalizer. */
    public static long mix(long x) {
        // Addition, xor-shifts and multiplication by odd constants are each invertible, so
        // distinct seeds map to distinct outputs.
        x += -7046029254386353131L; // 0x9E3779B97F4A7C15
        x = (x ^ (x >>> 30)) * -4658895280553007687L; // 0xBF58476D1CE4E5B9
        x = (x ^ (x >>> 27)) * -7723592293110705685L; // 0x94D049BB133111EB
        return x ^ (x >>> 31);
    }

    /** Uniform unit in [0, 1) from a 64-bit seed. */
    public static double unit(long seed) {
        // The top 53 bits scaled by 2^-53 give every value exactly, always below 1.
        return (mix(seed) >>> 11) * 0x1.0p-53;
    }

    /** The landing position within the target segment, uniform in [0.22, 0.78). */
    public static double landingFraction(long seed) {
        return MIN_FRACTION + 0.56 * unit(seed);
    }

    /** The rotation at rest: half a segment. */
    public static double startRotation(int n) {
        return segmentDegrees(n) / 2.0;
    }

    /**
     * Rotation at which the target segment sits under the pointer at the
     * given fraction, at least {@code turns} full laps past the start rotation.
     */
    public static double finalRotation(int n, int target, int turns, double fraction) {
        double w = segmentDegrees(n);
        // floorMod wraps out-of-range targets. With n 8 (w 45), target 2 and fraction 0.5: local
        // 112.5 and rest 247.5.
        double local = (Math.floorMod(target, Math.max(1, n)) + fraction) * w;
        double rest = mod360(-local);
        double start = startRotation(n);
        double base = Math.max(0, turns) * 360.0 + rest;
        // Guarantees at least turns laps past start. With n 8 (start 22.5) and turns 3, rest 247.5
        // gives 1327.5 unchanged, while rest 10 gives 1090, then 1450.
        while (base - start < Math.max(0, turns) * 360.0) {
            base += 360.0;
        }
        return base;
    }

    /**
     * Overshoot past the landing point, proportional to the landing fraction
     * and capped at 12% of a segment.
     *
     * @param fraction the landing fraction
     * @return the overshoot in degrees
     */
    public static double overshoot(int n, double fraction) {
        double w = segmentDegrees(n);
        // With n 8, fraction 0.5 gives min(5.4, 11.25) = 5.4 degrees.
        return Math.min(0.12 * w, 0.5 * fraction * w);
    }

    /** The settle phase's length: 12% of the spin, capped at 450 ms. */
    public static long settleMillis(int spinMillis) {
        // 2000 ms gives 240; 5000 ms would give 600 and is capped to 450.
        return Math.min(450L, Math.round(Math.max(0, spinMillis) * 0.12));
    }

    /**
     * Quintic ease-out.
     *
     * @param p progress in [0, 1]
     * @return the eased fraction in [0, 1]
     */
    public static double easeOutQuint(double p) {
        double q = 1 - clamp01(p);
        return 1 - q * q * q * q * q;
    }

    /** Sine ease-in-out. */
    public static double easeInOutSine(double p) {
        return -(Math.cos(Math.PI * clamp01(p)) - 1) / 2;
    }

    /**
     * The wheel rotation at {@code elapsed} ms into the spin. The main phase
     * eases out (quintic) from {@code start} to {@code fin + over}; the settle
     * phase then eases back by {@code over} onto {@code fin}.
     */
    public static double rotationAt(long elapsed, int spinMillis, double start, double fin, double over) {
        // Returns fin exactly at or past the end, so rounding in the phases never leaves the wheel
        // off target.
        if (spinMillis <= 0 || elapsed >= spinMillis) {
            return fin;
        }
        if (elapsed <= 0) {
            return start;
        }
        long settle = settleMillis(spinMillis);
        // At least 1 ms so the division below is safe; 2000 ms gives settle 240 and main 1760.
        long main = Math.max(1, spinMillis - settle);
        if (elapsed < main) {
            double q = easeOutQuint((double) elapsed / main);
            return start + (fin + over - start) * q;
        }
        double r = (elapsed - main) / (double) Math.max(1, settle);
        // At r = 0 this equals fin + over, continuous with the main phase; at r = 1 it lands
        // exactly on fin.
        return fin + over - over * easeInOutSine(r);
    }

    /** The angular speed (degrees per ms) at the start of the main phase. */
    public static double peakSpeed(int spinMillis, double start, double fin, double over) {
        long main = Math.max(1, spinMillis - settleMillis(spinMillis));
        // The quintic ease-out has slope 5 at p = 0, so the initial speed is 5 * distance / main.
        return 5.0 * (fin + over - start) / main;
    }

    /** The pointer's angle on the wheel at rotation {@code r}. */
    public static double pointerAngle(double r) {
        return mod360(-r);
    }

    /** The segment under the pointer at rotation {@code r}. */
    public static int segmentAt(double r, int n) {
        int count = Math.max(1, n);
        // Uses the same pointer angle as finalRotation, so at fin the result is the target
        // segment.
        int s = (int) Math.floor(pointerAngle(r) / segmentDegrees(count));
        return Math.floorMod(s, count);
    }

    /** Whole segments passed at rotation {@code r}. */
    public static long pegsPassed(double r, int n) {
        // The epsilon counts r sitting exactly on a segment multiple despite float error; negative
        // r floors below zero.
        return (long) Math.floor(r / segmentDegrees(n) + 1e-9);
    }

    /**
     * The flapper's push in [0, 1]: rises linearly to 1 as the pointer
     * reaches the start of its segment within the contact zone.
     */
    public static double flapperPush(double r, int n) {
        double w = segmentDegrees(n);
        // With w 45 and pointer angle 50: remaining 5/45 = 0.111, so the push is 1 - 0.111 / 0.28
        // = 0.60.
        double remaining = (pointerAngle(r) % w) / w;
        double contact = 0.28; // the last 28% of a segment is the arm's reach
        return remaining < contact ? 1 - remaining / contact : 0;
    }

    /** The flapper's follow-through after a strike, in [-1, 1] (decaying bounce). */
    public static double flapperSpring(long ms) {
        if (ms < 0) {
            return 0;
        }
        double decay = Math.exp(-ms / 110.0);
        // Cut to 0 once the amplitude drops below 1%, at about 507 ms (110 * ln 100).
        return decay < 0.01 ? 0 : decay * Math.cos(ms / 28.0);
    }

    /** The tick pitch in [1.0, 1.6]; higher as the spin slows. */
    public static float tickPitch(double speedFraction) {
        // Speed fraction 1 gives 1.0, 0.5 gives 1.3 and 0 gives 1.6.
        return (float) (1.0 + 0.6 * (1.0 - clamp01(speedFraction)));
    }

    public static double mod360(double a) {
        double m = a % 360.0;
        // Java's % keeps the dividend's sign, so -30 becomes 330.
        return m < 0 ? m + 360.0 : m;
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : Math.min(v, 1);
    }
}
