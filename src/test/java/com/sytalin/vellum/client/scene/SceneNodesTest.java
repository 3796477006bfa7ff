/*
 * Drives the client through Host.run text commands (server packets as "s2c", plus render, wait,
 * mouse, click, press, key, type and scroll) and checks the draw log lines returned, along with
 * the outgoing packets that Host.sent picks out of that output. Scenes are built with the Wire
 * factories, and node coordinates land on screen shifted by (20, 20), so a button at 130,0 fills
 * 150 20 210 40. Each test calls Host.rejoin first. The checks cover drawing, input actions, echo
 * into lists, scroll clamping, animation transforms, state carried across a full replace and item
 * appearance.
 */
package com.sytalin.vellum.client.scene;

import static com.sytalin.vellum.client.Wire.*;
import static com.sytalin.vellum.client.scene.SceneScreenTest.drew;
import static com.sytalin.vellum.client.scene.SceneScreenTest.hex;
import static com.sytalin.vellum.client.scene.SceneScreenTest.text;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.res.VellumResources;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_407;

import org.junit.jupiter.api.Test;

/** Job 5 (every node type draws and reacts) and the view's rules: typing, echo, scroll, animate, kept state. */
class SceneNodesTest {
    /**
     * Opaque white ARGB, used here as the text and tint colour of most nodes.
     */
    static final int W = 0xFFFFFFFF;

    /**
     * Builds an item with count n and the given lore, leaving the remaining item fields at zero,
     * false or empty; name and lore are passed already wrapped in quotes, as in "\"Gem\"".
     */
    static Item it(String id, String name, int n, String... lore) {
        return item(id, name, List.of(lore), n, 0, false, "", "");
    }

    /**
     * Wraps the nodes in a 387x200 scene titled S with no theme and encodes the scene-open message
     * for the session; with that canvas size, node 0,0 lands at screen 20,20.
     */
    static String open(long session, Node... nodes) {
        return sceneOpen(scene(session, "\"S\"", 387, 200, "", nodes));
    }

    /** Some triangle batch drawn inside the screen rect. */
    static boolean tris(List<String> out, int x1, int y1, int x2, int y2) {
        // Splits each "tris" log line on spaces and reads fields 2 to 5 as the batch's screen
        // bounds; it is true when any batch lies wholly inside x1..x2 by y1..y2, e.g. "tris 2 360
        // 70 400 90" fits 340,50,420,110.
        return out.stream().filter(l -> l.startsWith("tris ")).map(l -> l.split(" ")).anyMatch(p ->
                Integer.parseInt(p[2]) >= x1 && Integer.parseInt(p[3]) >= y1 && Integer.parseInt(p[4]) <= x2 && Integer.parseInt(p[5]) <= y2);
    }

    /**
     * Opens one scene holding a node of each type built here, checks their drawing first, then the
     * input that slots, lists and rich-text links turn into actions.
     */
    @Test
    void everyNodeTypeDrawsAndTheInputOnesReact() throws Exception {
        Host.rejoin();
        // The particle and sound records are shared lists, so they are emptied here; the once-only
        // counts below then see this test alone.
        ParticleStorm.SPAWNED.clear();
        List<String> played = class_310.method_1551().method_1483().played;
        played.clear();
        // Encodes a blank 4x2 ARGB PNG in memory; its size comes back in the image node's texture
        // line as the source rect 0 0 4 2 4 2.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] pic = png.toByteArray();
        // Offers the bytes as resource pic with their SHA-256 and length, then delivers all of
        // them in one chunk at offset 0; the image node names it server:pic and it draws as
        // vellum_server:pic.
        Host.run("s2c " + resourceOffer(res("pic", VellumResources.sha256(pic), pic.length, "image/png")),
                "s2c " + resourceChunk("pic", 0, pic.length, pic));
        // Positions shift by 20 on screen: the text field at 80,50 puts its placeholder at 104,73,
        // 4 and 3 units inside its corner, and the FLASH animate at 340,50 draws its batch from
        // 360,70. The sound cue and world effect each wait 100 ms.
        Host.run("s2c " + open(11,
                panel("p", 0, 0, 120, 30, 0xFF101010, W, "\"Head\"", sprite("sp", 0, 0, 120, 30, "none", W, 0xFF00FF00),
                        label("l", 5, 16, 60, 9, "\"Hello\"", 0xFFEEEEEE, true, 0, 1f)),
                button("b", 130, 0, 60, 20, "\"Buy\"", 0xFF333333, 0xFF555555, W, true),
                itemSlot("s", 200, 0, 18, 18, it("minecraft:diamond", "\"Gem\"", 3, "\"Shiny\""), true),
                itemGrid("g", 230, 0, 54, 18, 3, 1, 18, cell(1, it("minecraft:emerald", "", 1), true)),
                tabs("t", 290, 0, 90, 40, 0, tab("\"A\"", "minecraft:gold_ingot", text("ta", 0, "in A")), tab("\"B\"", "")),
                texture("tx", 0, 50, 32, 32, "minecraft:textures/gui/x.png", 0, 0, 16, 16, 64, 64),
                custom("c", 40, 50, 30, 40, "rankedpvp:player", new byte[0]),
                textField("f", 80, 50, 100, 14, "", "\"Say...\"", 0xFF000000, 0xFF888888, W, 0, true, true, false, "", 0, ""),
                nineSlice("n", 190, 50, 40, 20, "minecraft:textures/gui/ns.png", 0, 0, 16, 16, 4, 4, 4, 4, 64, 64, W),
                scrollList("sl", 240, 50, 60, 20, 10, false, 0, text("r1", 0, "r1"), text("r2", 0, "r2"), text("r3", 0, "r3")),
                richText("rt", 0, 100, 200, 20, List.of(seg(0, "Run ", 0, 0), seg(1, "/spawn", 0xFF55FF55, 4), seg(0, " or ", 0, 1),
                        seg(2, "https://x.y", 0, 0), seg(3, "code", 0, 2)), 0xFFDDDDDD, false, 1f, 0),
                image("im", 210, 100, 16, 16, "server:pic", W, 0),
                indicator("ind", 230, 100, 6, 6, 0, 0xFFFF0000),
                wheel("w", 250, 100, 40, 40, List.of(wheelSeg(0xFFFF0000, it("minecraft:iron_ingot", "", 1), "\"I\"")), 0, 1000, 2, 5L),
                sparkles("spk", 300, 100, 30, 30, 0xFFFFFF00, 4, 1L, 8, 8, 14, 14, 1),
                animate("a", 340, 50, 40, 20, AnimMath.FLASH, 0, 1000, -1, 0f, 0L, text("al", 0, "lit")),
                stripes("st", 0, 150, 40, 20, 0xFF111111, 0xFF222222, 6, 45, 10f, 255),
                soundCue("sc", 0, 0, 0, 0, "ui.toast.challenge_complete", 100, 0.5f, 2f, 0L),
                worldFx("wf", 0, 0, 0, 0, "cobblemon:sparkle", 3f, 0f, 0f, 0f, 100, 0L),
                reel("r", 50, 150, 30, 40, List.of(it("minecraft:paper", "", 1)), new int[] {0, 0}, 0, 0, 500, 20, 3L, 0, 0xFFFFFF00, 0)));
        // Rendered straight after opening, before any time passes, the FLASH batch must be absent.
        assertTrue(Host.run("render").stream().noneMatch(l -> l.startsWith("tris 2 360 70")), "no flash at its start");
        String cue = "minecraft:ui.toast.challenge_complete 2.0 0.5";
        assertTrue(!played.contains(cue) && ParticleStorm.SPAWNED.isEmpty(), "cues wait for their delay");
        // Waiting 150 ms passes both 100 ms delays. The mouse rests on the slot at 200,0 (screen
        // 220..238 by 20..38) so its tooltip draws, and a second render checks that the cue and
        // effect do not fire again.
        List<String> out = Host.run("wait 150", "mouse 225 25", "render", "render");
        String[] lines = {
            "fill 20 20 140 61 #ff101010", "fill 20 20 140 61 #ff00ff00", "text 25 23 #ffffffff \"Head\" shadow", // panel grown, backdrop
            "text 25 36 #ffeeeeee \"Hello\" shadow", "fill 150 20 210 40 #ff333333", "text 171 26 #ffffffff \"Buy\"",
            "item 221 21 minecraft:diamond x3", "item 269 21 minecraft:emerald x1", "item 312 20 minecraft:gold_ingot x1",
            "\"in A\"", "texture minecraft:textures/gui/x.png 20 70 52 102 0 0 16 16 64 64", "entity 60 70 90 110",
            "text 104 73 #ff808080 \"Say...\"", "texture minecraft:textures/gui/ns.png 214 74 246 86 4 4 8 8 64 64",
            "text 260 70 #ffffffff \"r1\"", "\"/spawn\" font=vellum:ui underline", "\"or \" font=vellum:ui_bold",
            "\"code\" font=vellum:ui italic", "texture vellum_server:pic 230 120 246 136 0 0 4 2 4 2",
            "fill 251 120 255 126 #ffff0000", "minecraft:iron_ingot", "\"lit\"", "tris 2 360 70 400 90", "minecraft:paper", "tooltip 225 25 \"Gem\" | \"Shiny\""};
        for (String l : lines) assertTrue(drew(out, l), l + " in " + out);
        // The reel at 50,150 sized 30x40 clips to screen 70,170..100,210; the four log lines right
        // after that scissor must be its cells, 20 apart, then scissor off.
        int clip = out.indexOf("scissor 70 170 100 210");
        assertEquals(List.of("item 78 205 minecraft:paper x1", "item 78 185 minecraft:paper x1", "item 78 165 minecraft:paper x1",
                "scissor off"), out.subList(clip + 1, clip + 5), "the reel's cells, one past each edge, inside its clip");
        // Each rect is a node's screen box plus some slack: the wheel's 270..310 by 120..160 gets
        // 5 on each side, while the stripes' 20..60 by 170..190 gets none.
        assertTrue(tris(out, 265, 115, 315, 165) && tris(out, 300, 100, 370, 170) && tris(out, 20, 170, 60, 190), "wheel, sparkles and stripes batches");
        assertEquals(1, played.stream().filter(cue::equals).count(), "the cue plays once");
        assertEquals(1, ParticleStorm.SPAWNED.size(), "the effect spawns once");

        // Slot click, wheel on the list (clamped at its end), a command link, then a URL link.
        List<String> sent = Host.sent(Host.run("click 225 25", "scroll 270 75 -3", "click 50 122"));
        assertEquals(List.of(hex(VellumPackets.actionClick(11, "s", 0, 0))), sent);
        // Three 9-high rows make 27 units in the 20-high list, so the 3-notch scroll clamps at 7
        // and r1 moves from 70 to 63.
        assertTrue(drew(Host.run("render"), "text 260 63 #ffffffff \"r1\""), "scrolled by the overflow, 7");
        assertEquals(List.of("spawn"), class_310.method_1551().method_1562().commands);
        // x 110 falls on the URL segment; the current screen becomes one carrying that URL, and
        // nothing is sent.
        Host.run("click 110 122");
        assertEquals("https://x.y", ((class_407) class_310.method_1551().field_1755).url);
    }

    /**
     * A 100x14 field at y with character limit max and clear-after-submit flag clear; it echoes
     * into the list log in 0xFFAAAAAA after the "> " prefix, and a template node, when given,
     * shapes the echo row instead.
     */
    static Node field(String id, int y, int max, boolean clear, Node... template) {
        return textField(id, 0, y, 100, 14, "", "\"\"", 0xFF000000, 0xFF888888, W, max, true, true, clear, "log", 0xFFAAAAAA, "> ", template);
    }

    @Test
    void typingIsLimitedAndEditedAndSubmitEchoesIntoItsList() {
        Host.rejoin();
        // g's echo rows come from this template, with {text} replaced by the submitted value.
        Node row = richText("row", 0, 0, 100, 9, List.of(seg(0, "you: {text}", 0, 0)), W, false, 1f, 0);
        // f sits at screen 20..34, g at 40..54 and the log at 60..80; the log's 3 matches the
        // three rows that are kept below, and its true flag keeps the newest rows in view.
        Host.run("s2c " + open(12, field("f", 0, 4, true), field("g", 20, 0, false, row),
                scrollList("log", 0, 40, 100, 20, 3, true, 0, text("old", 0, "old"))), "render");
        // Limit 4; Home, Delete, Right, type, End, Backspace, Left, Backspace, type: abcd, bcd, bXcd, bXc, bc, bZc.
        List<String> sent = Host.sent(Host.run("click 30 25", "type abcdef", "key 268", "key 261", "key 262", "type X",
                "key 269", "key 259", "key 263", "key 259", "type Z", "key 257", "click 30 45", "type hi", "key 257", "key 257"));
        // f is cleared after its submit, but g keeps hi, so g's second Enter sends the same text
        // again; each text action carries scene 12 and the field id.
        assertEquals(List.of(hex(VellumPackets.actionText(12, "f", "bZc", 0)), hex(VellumPackets.actionText(12, "g", "hi", 0)),
                hex(VellumPackets.actionText(12, "g", "hi", 0))), sent);
        List<String> out = Host.run("render");
        // Three rows kept (the oldest dropped), pinned to the end of the 20-high list: 10 + 10 + 10 - 20.
        // f was cleared (its placeholder shows), g kept its value.
        assertTrue(drew(out, "text 20 50 #ffaaaaaa \"> \"") && drew(out, "text 32 50 #ffaaaaaa \"bZc\"")
                && drew(out, "text 50 60 #ffffffff \"hi\"") && drew(out, "text 50 70 #ffffffff \"hi\"")
                && drew(out, "text 24 23 #ff808080") && drew(out, "text 24 43 #ffffffff \"hi\""), out::toString);
        // old was the list's first row, so it is the one pushed out.
        assertFalse(drew(out, "\"old\""), out::toString);

        // Patches apply in order: appended then removed is gone, removed then appended stays; SetText sets a value.
        out = Host.run("s2c " + scenePatch(12, append("log", text("p1", 0, "p1")), remove("p1"), remove("p2"),
                append("log", text("p2", 0, "p2")), setText("f", "set")), "render");
        assertTrue(drew(out, "\"p2\"") && drew(out, "\"set\"") && !drew(out, "\"p1\""), out::toString);
    }

    /** The y at which a text was drawn (first match). */
    static int y(List<String> out, String s) {
        // Matches a space followed by the quoted text, then reads the third space-separated field,
        // the y of a "text x y ..." line; a missing text fails with the whole log.
        String l = out.stream().filter(x -> x.contains(" \"" + s + "\"")).findFirst().orElseThrow(() -> new AssertionError(s + " in " + out));
        return Integer.parseInt(l.split(" ")[2]);
    }

    static Node rows(String id, int x, boolean stick, String... names) {
        // A 60x20 list at x, y 0, holding one 9-high label per name with the id equal to its text;
        // stick makes it follow its end.
        return scrollList(id, x, 0, 60, 20, 20, stick, 0, java.util.Arrays.stream(names).map(n -> text(n, 0, n)).toArray(Node[]::new));
    }

    @Test
    void scrollStaysInBoundsAndStickyListsFollowTheirEnd() {
        Host.rejoin();
        // sl: 45 high in 20, so 0..25; st: pinned to its end from the start (27 - 20 = 7).
        Host.run("s2c " + open(15, rows("sl", 0, false, "a1", "a2", "a3", "a4", "a5"), rows("st", 100, true, "b1", "b2", "b3")), "render");
        // Scrolling up at the top is clamped, so a1 stays at 20, while st was pinned from the
        // start and shows b1 at 20 - 7 = 13.
        List<String> out = Host.run("scroll 30 25 1", "render");
        assertEquals(List.of(20, 13), List.of(y(out, "a1"), y(out, "b1")));
        // One notch down moves sl by 12 here (a1 from 20 to 8); nine more clamp at its 25 limit,
        // putting a1 at 20 - 25 = -5.
        assertEquals(8, y(Host.run("scroll 30 25 -1", "render"), "a1"));
        assertEquals(-5, y(Host.run("scroll 30 25 -9", "render"), "a1"));
        // b4 makes st 36 high, so the pinned list shows b1 at 20 - 16 = 4.
        assertEquals(4, y(Host.run("s2c " + scenePatch(15, append("st", text("b4", 0, "b4"))), "render"), "b1"));
        // Scrolled up, a sticky list stays put as rows come; ScrollEnd pins it again, a plain list only once.
        out = Host.run("scroll 130 25 1", "s2c " + scenePatch(15, append("st", text("b5", 0, "b5")), append("sl", text("a6", 0, "a6"))), "render");
        // st was scrolled up one notch to 4 (b1 at 16) and stays there through b5; sl keeps its 25
        // although a6 makes it 54 high.
        assertEquals(List.of(-5, 16), List.of(y(out, "a1"), y(out, "b1")));
        out = Host.run("s2c " + scenePatch(15, scrollEnd("st"), scrollEnd("sl")), "render");
        // ScrollEnd takes st to 45 - 20 = 25 (b1 at -5) and sl to 54 - 20 = 34 (a1 at -14).
        assertEquals(List.of(-14, -5), List.of(y(out, "a1"), y(out, "b1")));
        out = Host.run("s2c " + scenePatch(15, append("st", text("b6", 0, "b6")), append("sl", text("a7", 0, "a7"))), "render");
        // Only st follows new rows: with b6 it is 54 high and pins at 34 again, while sl stays at
        // 34 with a7 added.
        assertEquals(List.of(-14, -14), List.of(y(out, "a1"), y(out, "b1")));
    }

    /**
     * Wraps a 20x10 button at x,100 in an animate of the same box; the button's two colours are
     * equal, so it fills #ff123456 whether hovered or not.
     */
    static Node anim(String id, int x, int preset, int delay, int duration, float amount) {
        return animate(id, x, 100, 20, 10, preset, delay, duration, 1, amount, 0L,
                button(id + "b", 0, 0, 20, 10, "\"\"", 0xFF123456, 0xFF123456, W, true));
    }

    @Test
    void animateDrawsThroughItsTransformAndMapsClicksBack() {
        Host.rejoin();
        // Half way: PULSE by 1 doubles about the centre, FLOAT by 20 over 2 s is 20 up, FADE_IN is still waiting.
        List<String> out = Host.run("s2c " + open(13, anim("pu", 100, AnimMath.PULSE, 0, 1000, 1f),
                anim("fl", 200, AnimMath.FLOAT, 0, 2000, 20f), anim("hi", 300, AnimMath.FADE_IN, 1000, 500, 0f)), "wait 500", "render");
        // PULSE doubles the screen box 120..140 by 120..130 about its centre 130,125 into 110..150
        // by 115..135; FLOAT lifts 220,120..240,130 by 20 to y 100..110.
        assertTrue(out.contains("fill 110 115 150 135 #ff123456") && out.contains("fill 220 100 240 110 #ff123456"), out::toString);
        assertFalse(drew(out, "fill 320 "), out::toString);
        // Clicks map back through the transform: 112,117 is only inside the grown pulse and sends
        // pub, and 105,117 misses it. 225,105 hits the lifted float, its old spot 225,125 is
        // empty, and the waiting FADE_IN at 325,125 takes no click.
        List<String> sent = Host.sent(Host.run("click 112 117", "click 105 117", "click 225 105", "click 225 125", "click 325 125"));
        assertEquals(List.of(hex(VellumPackets.actionClick(13, "pub", 0, 0)), hex(VellumPackets.actionClick(13, "flb", 0, 0))), sent);
    }

    static Scene kept(boolean more) {
        // With 10 as the last argument, the text shows five characters after 500 ms and three more
        // after a further 300 ms.
        Node tw = richText("tw", 0, 50, 200, 10, List.of(seg(0, "abcdefghij", 0, 0)), W, false, 1f, 10);
        Node tw2 = richText("tw2", 0, 70, 200, 10, List.of(seg(0, "klmnopqrst", 0, 0)), W, false, 1f, 10);
        Node f = textField("f", 100, 0, 100, 14, "", "\"\"", 0xFF000000, 0xFF888888, W, 0, true, true, false, "", 0, "");
        Node sl = rows("sl", 0, false, "r1", "r2", "r3", "r4", "r5");
        // Both versions share the ids sl, f and tw; the larger one adds tw2, whose state starts
        // fresh.
        return scene(14, "\"S\"", 387, 200, "", more ? new Node[] {sl, f, tw, tw2} : new Node[] {sl, f, tw});
    }

    @Test
    void nodeStateIsKeptByIdAcrossAFullReplace() {
        Host.rejoin();
        // One notch down puts r1 at 8, the click at 130,25 focuses f (screen 120..220 by 20..34),
        // and ab is typed before 500 ms pass.
        Host.run("s2c " + sceneOpen(kept(false)), "render", "scroll 30 25 -1", "click 130 25", "type ab", "wait 500");
        // Scroll, focus, typed text and the typewriter clock carry over; the new text starts its own clock.
        List<String> out = Host.run("s2c " + sceneUpdate(kept(true)), "render");
        assertTrue(y(out, "r1") == 8 && drew(out, "\"abcde\"") && !drew(out, "\"k"), out::toString);
        out = Host.run("type c", "wait 300", "render");
        // f continues from ab to abc, drawn 4 and 3 inside its 120,20 corner; tw reaches eight
        // characters after 800 ms in all, while tw2, created 300 ms ago, shows three.
        assertTrue(drew(out, "text 124 23 #ffffffff \"abc\"") && drew(out, "\"abcdefgh\"") && drew(out, "\"klm\""), out::toString);
    }

    @Test
    void itemsTakeTheirSkullTextureAndComponentsAndSkipABadList() {
        Host.rejoin();
        // The skull texture turns each stone into a player head with that skin. The component list
        // on a parses, and the glint override on c adds glint, while the bogus lists on b and d
        // are skipped.
        List<String> out = Host.run("s2c " + open(12,
                itemSlot("a", 0, 0, 18, 18, item("minecraft:stone", "", List.of(), 2, 0, false, "tex", "[custom_model_data=5]"), false),
                itemSlot("b", 20, 0, 18, 18, item("minecraft:stone", "", List.of(), 1, 0, false, "tex", "[bogus=1]"), false),
                itemSlot("c", 40, 0, 18, 18, item("minecraft:diamond", "", List.of(), 1, 0, false, "", "[enchantment_glint_override=true]"), false),
                itemSlot("d", 60, 0, 18, 18, item("minecraft:diamond", "", List.of(), 1, 0, false, "", "[bogus=1]"), false)), "render");
        // A list that fails to parse leaves the head with its texture, or the plain item.
        assertEquals(2, out.stream().filter(l -> l.endsWith("minecraft:player_head x2 skin=tex")
                || l.endsWith("minecraft:player_head x1 skin=tex")).count(), out::toString);
        assertTrue(drew(out, "minecraft:diamond x1 glint") && out.stream().anyMatch(l -> l.endsWith("minecraft:diamond x1")), out::toString);
    }
}
