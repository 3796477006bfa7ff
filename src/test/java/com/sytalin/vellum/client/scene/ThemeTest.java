package com.sytalin.vellum.client.scene;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sytalin.vellum.client.Host;

import java.util.List;

import org.junit.jupiter.api.Test;

class ThemeTest {
    /** Opens a scene naming {@code theme} and returns what it drew. */
    private static List<String> draw(String theme) {
        return Host.run("s2c " + sceneOpen(scene(1, "\"T\"", 100, 80, theme,
                label("l", 0, 0, 60, 10, "\"Hi\"", 0xffffffff, false, 0, 1f),
                button("b", 0, 12, 40, 16, "\"ok\"", 0xff101010, 0xff101010, 0xffffffff, true),
                sprite("s", 50, 12, 8, 8, "knob", 0xffffffff, 0xff00ff00),
                tabs("t", 0, 40, 60, 30, 0, tab("\"go\"", "")))), "render");
    }

    private static long count(List<String> lines, String regex) {
        return lines.stream().filter(l -> l.matches(regex)).count();
    }

    /** Job 12; assets/vtest/vellum_themes/bad.json is read before slate.json and must not stop it loading. */
    @Test
    void resourceThemeStylesSceneAndServerThemeWinsUntilDisconnect() {
        Host.rejoin();
        for (String id : List.of("vtest:slate", "slate")) {
            List<String> d = draw(id);
            assertEquals(1, count(d, "text .* \"HI\" font=vtest:big"), id);
            // The button's fill variant and the sprite node both draw the knob cell.
            assertEquals(2, count(d, "texture vtest:k\\.png .* 0 0 8 8 8 8"), id);
            assertEquals(1, count(d, "fill .* #ffff0000"), id);
        }
        Host.run("s2c " + themeSet("slate", "{\"font\":\"vtest:small\"}"));
        List<String> d = draw("slate");
        assertEquals(1, count(d, "text .* \"Hi\" font=vtest:small"));
        assertEquals(0, count(d, "texture .*"));
        Host.rejoin();
        assertEquals(1, count(draw("slate"), "text .* \"HI\" font=vtest:big"));
    }
}
