// Stand-in for Minecraft's Util (intermediary class_156): only the millisecond clock, which moves when the host says.
package net.minecraft;

public final class class_156 {
    private static long now = 1_000_000L;

    private class_156() {}

    public static long method_658() {
        return now;
    }

    /** Moves the clock on; the host advances 50 ms a tick (host). */
    public static void advanceClock(long ms) {
        now += ms;
    }
}
