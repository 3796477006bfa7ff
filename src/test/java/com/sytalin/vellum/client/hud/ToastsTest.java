package com.sytalin.vellum.client.hud;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumPackets;
import java.util.List;
import org.junit.jupiter.api.Test;

class ToastsTest {
    /** A 100x20 toast whose label shows {@code text}. */
    static String show(String id, int ms, String action, String text) {
        return "s2c " + toast(id, ms, action, 100, 20, "", label("l", 0, 0, 100, 9, "\"" + text + "\"", 0xffffffff, false, 0, 1f));
    }

    /** Where {@code text} was drawn ("x y") and the alpha set just before it, or null. */
    static String at(String text, List<String> d) {
        String t = HudTest.text(text, d);
        return t == null ? null : t.split(" ")[1] + " " + t.split(" ")[2] + " a" + d.get(d.indexOf(t) - 1).split(" ")[4];
    }

    @Test
    void toastsSlideInStackFadeAndDismiss() {
        Host.rejoin();
        Host.run(show("t1", 2000, "", "T1"), show("t2", 5000, "server", "T2"));
        // default layout: top right (-4, 4); nothing shows at age 0
        assertNull(at("T1", Host.run("render")));
        List<String> d = Host.run("wait 125", "render");
        assertEquals("337 4 a0.5", at("T1", d));
        assertEquals("337 28 a0.5", at("T2", d));
        assertEquals("323 4 a1.0", at("T1", Host.run("wait 125", "render")));
        assertEquals("323 4 a0.5", at("T1", Host.run("wait 1600", "render")));
        d = Host.run("wait 150", "render");
        assertNull(at("T1", d));
        assertEquals("323 4 a1.0", at("T2", d));
        assertEquals("327 220 a1.0", at("T2", Host.run("s2c " + toastLayout(8, 0, 0, 3, true), "render")));
        assertEquals(List.of(HudTest.hex(VellumPackets.hudClick("t2"))), Host.sent(Host.run("chat", "click 330 225")));
        assertNull(at("T2", Host.run("key 256", "render")));
    }

    @Test
    void durationsClampAndTheQueueKeepsOrder() {
        Host.rejoin();
        Host.run("s2c " + toastLayout(2, -4, 4, 1, false), show("a", 100, "", "A"), show("b", 60000, "", "B"), show("c", 1000, "", "C"),
                show("b", 60000, "", "B2"), "render");
        // 100 ms shows for the 1 s floor
        assertNotNull(at("A", Host.run("wait 999", "render")));
        assertNull(at("A", Host.run("wait 1", "render")));
        // b was replaced while queued and kept its place ahead of c
        assertEquals("346 4 a0.4", at("B2", Host.run("wait 100", "render")));
        // replaced on screen: the slide-in is skipped
        assertEquals("323 4 a1.0", at("B3", Host.run(show("b", 60000, "", "B3"), "render")));
        // 60 s is capped at 30 s
        assertNotNull(at("B3", Host.run("wait 29749", "render")));
        assertNull(at("B3", Host.run("wait 1", "render")));
        assertNotNull(at("C", Host.run("wait 250", "render")));
    }
}
