package com.sytalin.vellum.client.hud;

import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumPackets.OccupiedRect;

import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 2: HELLO, then the viewport on join and, debounced, after each change. */
class ViewportTest {
    private static String viewport(int w, int h, OccupiedRect... rects) {
        return HexFormat.of().formatHex(VellumPackets.viewport(w, h, 2f, List.of(rects)).data());
    }

    @Test
    void joinSendsHelloAndViewportThenResendsOnlyAfterQuietPeriod() {
        Host.rejoin();
        assertEquals(List.of("100c", viewport(427, 240, new OccupiedRect(0, 122, 218, 182, 22),
                        new OccupiedRect(5, 122, 191, 182, 27), new OccupiedRect(3, 0, 110, 328, 90))),
                Host.sent(Host.run("disconnect", "join localhost")));
        try {
            // A second change inside the 250 ms pushes the send back; one send with the last size.
            assertEquals(List.of(), Host.sent(Host.run("resize 1000 600", "tick 3", "resize 1200 700", "tick 5")));
            assertEquals(List.of(viewport(600, 350, new OccupiedRect(0, 209, 328, 182, 22),
                            new OccupiedRect(5, 209, 301, 182, 27), new OccupiedRect(3, 0, 220, 328, 90))),
                    Host.sent(Host.run("tick 3")));
        } finally {
            Host.run("resize 854 480");
        }

        // Creative drops the status bars; two boss bars and a one-line sidebar are added.
        try {
            assertEquals(List.of(viewport(427, 240, new OccupiedRect(0, 122, 218, 182, 22), new OccupiedRect(1, 122, 0, 182, 41),
                            new OccupiedRect(2, 386, 104, 41, 19), new OccupiedRect(3, 0, 110, 328, 90))),
                    Host.sent(Host.run("bosses 2", "sidebar Stats Bob=7", "gamemode creative", "tick 6")));
        } finally {
            Host.run("bosses 0");
        }
    }
}
