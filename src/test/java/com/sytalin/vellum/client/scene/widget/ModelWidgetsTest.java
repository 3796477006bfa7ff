/*
 * Exercises the player and Pokémon widgets end to end: each test rejoins the host, sends scene 16
 * with one custom node per blob, renders, and checks the host's draw log by the first word of each
 * line. The blobs are written with class_2540 field by field, and the broken variants each test
 * one way a blob is refused. Each test closes scene 16 at its end so that the next test starts
 * without it.
 */
package com.sytalin.vellum.client.scene.widget;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.vellum.client.Host;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** The player and Pokémon widgets. An 802x456 canvas is drawn at half scale from 13,6: node box 0,0,200,200 is window box 13,6,113,106. */
class ModelWidgetsTest {

    private static String open(String widget, byte[]... blobs) {
        Node[] nodes = new Node[blobs.length];
        // Node i sits at canvas x 200*i, so at half scale node 1's window box is 113,6,213,106,
        // which is where charizard is drawn below.
        for (int i = 0; i < blobs.length; i++) nodes[i] = custom("n" + i, 200 * i, 0, 200, 200, widget, blobs[i]);
        return "s2c " + sceneOpen(scene(16, "\"W\"", 802, 456, "", nodes));
    }

    private static List<String> drawn(List<String> lines, String kind) {
        return lines.stream().filter(l -> l.startsWith(kind + " ")).toList();
    }

    private static byte[] player(UUID id) {
        ByteBuf raw = Unpooled.buffer();
        new class_2540(raw).method_52997(1).method_52974(id.getMostSignificantBits())
                .method_52974(id.getLeastSignificantBits()).method_10814("duel");
        return ByteBufUtil.getBytes(raw);
    }

    private static byte[] pokemon(int version, String species, String aspects, String pose, int flags, String sound) {
        ByteBuf raw = Unpooled.buffer();
        class_2540 b = new class_2540(raw);
        b.method_52997(version).method_10814(species).method_52997(2).method_52964(true).method_10804(50);
        // A version 1 blob stops after the fixed head, and only later versions carry aspects,
        // pose, animation name, flags, the 400, the sound and the trailing values.
        if (version > 1) {
            b.method_10814(aspects).method_10814(pose).method_10814("cry").method_52997(flags).method_10804(400)
                    .method_10814(sound).method_52941(0.5f).method_52941(1.2f).method_52974(42);
        }
        return ByteBufUtil.getBytes(raw);
    }

    @Test
    void playerWidgetDrawsOnlyTheLocalPlayerInWindowSpace() {
        Host.rejoin();
        UUID me = class_310.method_1551().field_1724.method_5667();
        // Only the first node's blob carries the local player's UUID, and the second node, with a
        // random UUID, must draw nothing.
        List<String> d = Host.run(open("rankedpvp:player", player(me), player(UUID.randomUUID())), "render");
        assertEquals(List.of("entity 13 6 113 106 50 " + me), drawn(d, "entity"), String.join("\n", d));
        Host.run("s2c " + close(16));
    }

    @Test
    void pokemonWidgetPlaysItsIntroThenTheAppearAnimation() {
        Host.rejoin();
        List<String> played = class_310.method_1551().method_1483().played;
        // The client instance keeps this list, so it is emptied before this test counts sounds.
        played.clear();
        List<String> d = Host.run(open("rankedpvp:pokemon",
                pokemon(2, "Pikachu", "Alolan, ,x", "", 3, "ui.toast.challenge_complete")), "render");
        // First frame: the burst under the model, the flash, the model popping in at 4% about its landing spot.
        String pika = " pikachu [alolan, female, shiny, x] PROFILE anims=";
        assertTrue(d.containsAll(List.of("tris 60 38 43 88 93", "color 10.0 10.0 10.0 1.0", "pokemon 61 66 65 70" + pika + "[]")),
                String.join("\n", d));
        assertEquals(1, drawn(d, "tris").size(), "the burst, no sparkles before half the intro");
        // The 400 matches the number written after the animation name in the blob, and by then the
        // model fills the whole box, 13,6 to 113,106, with no flash colour.
        d = Host.run("wait 400", "render");
        assertEquals(List.of("pokemon 13 6 113 106" + pika + "[cry]"), drawn(d, "pokemon"));
        assertEquals(1, drawn(d, "tris").size(), "sparkles, no burst");
        assertFalse(d.contains("color 10.0 10.0 10.0 1.0"));
        // The sound id gains the minecraft namespace, and the two floats come out in the reverse
        // of the order they were written in.
        assertEquals(List.of("minecraft:ui.toast.challenge_complete 1.2 0.5"), played);
        Host.run("s2c " + close(16));
    }

    @Test
    void posesVersionsAndUnknownSpecies() {
        Host.rejoin();
        byte[] ok = pokemon(2, "eevee", "", "", 0, "");
        // Of these five blobs, missingno is not a known species and version 0 is refused. The last
        // is a good eevee blob cut short by one byte, so even a known species fails to draw.
        List<String> d = Host.run(open("rankedpvp:pokemon", pokemon(2, "bulbasaur", "", "Sleep", 0, ""),
                pokemon(1, "charizard", "", "", 0, ""), pokemon(2, "missingno", "", "", 0, ""),
                pokemon(0, "eevee", "", "", 0, ""), Arrays.copyOf(ok, ok.length - 1)), "render");
        // Only the two good blobs draw, one in a custom pose.
        assertEquals(List.of("pokemon 63 -8 bulbasaur [female, shiny] SLEEP anims=[cry]",
                "pokemon 113 6 213 106 charizard [female, shiny] PROFILE anims=[]"), drawn(d, "pokemon"));
        Host.run("s2c " + close(16));
    }
}
