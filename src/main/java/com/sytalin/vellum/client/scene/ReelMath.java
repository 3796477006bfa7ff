package com.sytalin.vellum.client.scene;

/**
 * The slot reel as a pure function from elapsed time to a wrapping strip position. Randomness
 * arrives as one {@code seed}; no wall clock ever enters a sample, so the reel can be sampled at
 * any time and always yields the same position.
 *
 * <p>{@link #position} counts strip *positions* (modulo strip length), not item indices: the wrap
 * from the last position back to the first is one more tick like any other. {@link #indexAt} maps a
 * position to a label by rounding to the nearest detent.
 */
public final class ReelMath {
    private ReelMath() {}

    /** Peak tick rate in positions/second. */
    public static final double PEAK_CELLS_PER_SECOND = 26.0;
    /** How far past the rest slot the reel drives before easing back (cells). */
    public static final double OVERSHOOT = 0.32;
    /** The tighter overshoot used for a tease spin. */
    public static final double TEASE_OVERSHOOT = 0.18;

    /** Settle duration after the spin: ~14% of it, capped at 320 ms. */
    public static int settleMillis(int spinMillis) {
        // Examples: 1000 ms gives 140, 3000 ms is capped at 320, and a negative spin gives 0.
        return Math.min(320, Math.max(0, (int) Math.round(spinMillis * 0.14)));
    }

    /** Where the reel rests before the first tick: a seed-derived slot. */
    public static int startIndex(int n, long seed) {
        // n of 0 or less is treated as one slot, so the result is 0.
        int m = Math.max(1, n);
        return (int) Math.floor(WheelMath.unit(seed) * m) % m;
    }

    /**
     * Positions travelled over the whole spin: a base count from the spin time (at least 3, and
     * lower for a tease), adjusted to land on {@code stopIndex} — backwards when that is shorter and
     * still keeps at least 3 positions, otherwise forwards.
     */
    public static int travel(int n, int stopIndex, int spinMillis, long seed, boolean tease) {
        n = Math.max(1, n);
        int start = startIndex(n, seed);
        int base = 0;
        if (spinMillis > 0) {
            double main = (spinMillis - settleMillis(spinMillis)) / 1000.0;
            // Example: a 2000 ms spin has a 280 ms settle and 1.72 s main phase. 26 × 1.72 / 3
            // rounds to 15, or to 9 when divided by 5 for a tease.
            base = Math.max(3, (int) Math.round(PEAK_CELLS_PER_SECOND * main / (tease ? 5 : 3)));
        }
        // Example: n=10, start 2, base 15, stop 4. r=7 is over half of n, so the reel goes back 3
        // to travel 12, and 2+12 lands on index 4.
        int r = Math.floorMod(stopIndex - start - base, n);
        if (r > n / 2 && base - (n - r) >= 3) return base - (n - r);
        return base + r;
    }

    /**
     * Strip position at elapsed time {@code ms}: an eased, overshooting approach (tick density
     * front-loaded, thinning toward the end) then a smoothstep settle back onto the rest slot.
     */
    public static double position(int n, int stopIndex, int delayMs, int spinMillis, long seed,
                                  boolean tease, long ms) {
        n = Math.max(1, n);
        int start = startIndex(n, seed);
        long t = ms - delayMs;
        // A zero or negative spin sits at the final position at any time.
        if (spinMillis <= 0) return start + travel(n, stopIndex, spinMillis, seed, tease);
        if (t <= 0) return start;
        int travel = travel(n, stopIndex, spinMillis, seed, tease);
        if (t >= spinMillis) return start + travel;
        int settle = settleMillis(spinMillis);
        int main = spinMillis - settle;
        double over = tease ? TEASE_OVERSHOOT : OVERSHOOT;
        if (t < main) {
            double u = t / (double) main;
            double e = 1 - Math.pow(1 - u, tease ? 5 : 3);   // the decel is the drama: longest last
            // The approach aims over the rest slot, so at t=main it stands exactly `over` cells
            // past it, where the settle phase begins.
            return start + (travel + over) * e;
        }
        double u = (t - main) / (double) Math.max(1, settle);
        double sm = u * u * (3 - 2 * u);                     // smoothstep ease-out
        return start + travel + over * (1 - sm);
    }

    /** Strip position for a {@link VScene.Reel} record; flag bit 2 marks a tease spin. */
    public static double position(VScene.Reel r, long ms) {
        return position(r.strip().size(), r.stopIndex(), r.startDelayMs(), r.spinMillis(),
                r.seed(), (r.flags() & 2) != 0, ms);
    }

    /** Tick rate in positions/second at {@code ms} (central difference). */
    public static double speed(VScene.Reel r, long ms) {
        // 8 ms either side gives a 16 ms window.
        return Math.abs(position(r, ms + 8) - position(r, ms - 8)) / 0.016;
    }

    /** Strip position → label index by nearest detent (genuinely wrapping). */
    public static int indexAt(double p, int n) {
        // Negative positions still wrap. Example: p=-0.6 with n=10 gives index 9.
        return (int) Math.floorMod((long) Math.floor(p + 0.5), (long) Math.max(1, n));
    }

    /** Whole positions crossed — a tick edge is just {@code crossings} changing between samples. */
    public static long crossings(double p) {
        // The count changes at half positions, midway between detents.
        return (long) Math.floor(p + 0.5);
    }

    /** Tick pitch at a given speed: higher while racing, lower as it slows. */
    public static float tickPitch(double cellsPerSecond) {
        double k = Math.max(0, Math.min(1, cellsPerSecond / PEAK_CELLS_PER_SECOND));
        // The range is 0.75 at rest up to 1.65 at peak speed or above.
        return (float) (0.75 + 0.9 * k);
    }

    /** Settled-win glow envelope: 0→1 over 90 ms, linear decay to 0.45 over 360 ms, then a pulse
     *  around 0.45. 0 before the stop. */
    public static float winGlow(long sinceStop) {
        if (sinceStop < 0) return 0f;
        if (sinceStop < 90) return sinceStop / 90f;
        if (sinceStop < 450) {
            float q = (sinceStop - 90) / 360f;
            return 1f - 0.55f * q;                       // 1 → 0.45
        }
        // This continues from 0.45 at 450 ms and swings between 0.25 and 0.65, with a period of
        // about 1131 ms.
        return (float) (0.45 + 0.2 * Math.sin((sinceStop - 450) / 180.0)); // living idle pulse
    }
}
