/*
 * Encodes server-to-client messages as lower-case hex for tests to pass to Host as s2c commands.
 * Each builder returns a Part lambda that writes its fields into a class_2540 only when called.
 * Nested parts (nodes, slots, cells, patches) therefore compose freely, and only msg creates a
 * buffer: it writes the message type, then runs the body. The statement order inside each lambda
 * is the wire layout, so reordering fields, or writing a varint where the decoder reads an int,
 * shifts every later byte. Every list is a varint count followed by its elements in order.
 */
package com.sytalin.vellum.client;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_2540;

/** Builds S2C payloads as lower-case hex, field for field as the mod's decoders read them. Components go as JSON. */
public final class Wire {
    /**
     * Holds only static builders and is never instantiated.
     */
    private Wire() {}

    /**
     * Part is the one write callback. Its subinterfaces add no methods and only make each
     * signature accept the right kind of element, so a Cell lambda cannot be passed where a Slot
     * is expected.
     */
    public interface Part { void to(class_2540 b); }
    public interface Node extends Part {}
    public interface Slot extends Part {}
    public interface Item extends Part {}
    public interface Cell extends Part {}
    public interface Tab extends Part {}
    public interface Seg extends Part {}
    public interface WheelSeg extends Part {}
    public interface Patch extends Part {}
    public interface HudOv extends Part {}
    public interface Res extends Part {}

    /** A scene body; {@code flags} adds the optional trailer (flag byte, backdrop int). */
    public interface Scene extends Part {
        /**
         * Returns a new Scene that writes this body and then the trailer. Calling it twice on the
         * same Scene would write two trailers.
         */
        default Scene flags(int flags, int backdrop) {
            return b -> { to(b); b.method_52997(flags); b.method_53002(backdrop); };
        }
    }

    /**
     * Each message gets a fresh buffer. hexDump renders its readable bytes as lower-case hex with
     * no separators, the form Host accepts after "s2c ".
     */
    private static String msg(int type, Part body) {
        ByteBuf raw = Unpooled.buffer();
        class_2540 b = new class_2540(raw);
        b.method_52997(type);
        body.to(b);
        return ByteBufUtil.hexDump(raw);
    }

    // Varints, ints and strings in order.
    private static void v(class_2540 b, int... n) { for (int x : n) b.method_10804(x); }
    /**
     * Ints here are fixed width, so small or negative values such as offsets and colours always
     * take the same space, unlike the varints above.
     */
    private static void i(class_2540 b, int... n) { for (int x : n) b.method_53002(x); }
    private static void s(class_2540 b, String... t) { for (String x : t) b.method_10814(x); }

    /**
     * Writes the count first, then each part in list order. An empty list writes only a count of
     * 0.
     */
    private static void list(class_2540 b, List<? extends Part> parts) {
        v(b, parts.size());
        parts.forEach(p -> p.to(b));
    }

    /**
     * Uses the same count-then-elements layout as list, applied to plain strings.
     */
    private static void strs(class_2540 b, List<String> t) {
        v(b, t.size());
        s(b, t.toArray(String[]::new));
    }

    // The stand-in buffer has no byte-array writer: varint length, then the bytes.
    private static void bytes(class_2540 b, byte[] data) {
        // The length prefix tells the decoder where the bytes end; method_52983 then writes them
        // unchanged.
        v(b, data.length);
        b.method_52983(data);
    }

    /**
     * The header shared by every node is the tag, the id, then x, y, w and h as varints, followed
     * by the body of that node type. The builders below pass tags 1 to 22.
     */
    private static Node node(int tag, String id, int x, int y, int w, int h, Part body) {
        return b -> { b.method_52997(tag); s(b, id); v(b, x, y, w, h); body.to(b); };
    }

    // ---- frames 1-6
    public static String menuOpen(long session, int rows, String title, Slot... slots) {
        // Frame 1 writes the session with method_52974, then rows, title and slots.
        return msg(1, b -> { b.method_52974(session); v(b, rows); s(b, title); list(b, List.of(slots)); });
    }
    public static Slot slot(int slot, String itemType, String name, List<String> lore, int quantity, int customModelData, boolean glow, boolean clickable) {
        // A slot writes its index first, and its two flags go in the order glow, then clickable.
        return b -> { v(b, slot); s(b, itemType, name); strs(b, lore); v(b, quantity, customModelData); b.method_52964(glow); b.method_52964(clickable); };
    }
    /**
     * Frames 2 to 4 each start with the session, so the decoder can match them to the open menu.
     */
    public static String slotUpdate(long session, Slot slot) { return msg(2, b -> { b.method_52974(session); slot.to(b); }); }
    public static String title(long session, String title) { return msg(3, b -> { b.method_52974(session); s(b, title); }); }
    public static String close(long session) { return msg(4, b -> b.method_52974(session)); }
    public static Scene scene(long session, String title, int cw, int ch, String theme, Node... root) {
        // The title is written after the content size and the theme after the root nodes, which
        // differs from the argument order.
        return b -> { b.method_52974(session); v(b, cw, ch); s(b, title); list(b, List.of(root)); s(b, theme); };
    }
    /**
     * Frames 5 and 6 share the same Scene body, and overlaySet embeds that body with no type of
     * its own.
     */
    public static String sceneOpen(Scene scene) { return msg(5, scene); }
    public static String sceneUpdate(Scene scene) { return msg(6, scene); }

    // ---- scene patch (0x10)
    public static String scenePatch(long session, Patch... patches) { return msg(0x10, b -> { b.method_52974(session); list(b, List.of(patches)); }); }
    /**
     * Every patch starts with a selector from 0 to 4 followed by the target id. Append (0) adds
     * the nodes under parentId.
     */
    public static Patch append(String parentId, Node... nodes) { return b -> { b.method_52997(0); s(b, parentId); list(b, List.of(nodes)); }; }
    /** Any node count, so the one-node rule can be broken on purpose. */
    public static Patch replace(String nodeId, Node... nodes) { return b -> { b.method_52997(1); s(b, nodeId); list(b, List.of(nodes)); }; }
    /**
     * Remove and scrollEnd carry only the id, while setText adds the new value after it.
     */
    public static Patch remove(String nodeId) { return b -> { b.method_52997(2); s(b, nodeId); }; }
    public static Patch setText(String nodeId, String value) { return b -> { b.method_52997(3); s(b, nodeId, value); }; }
    public static Patch scrollEnd(String nodeId) { return b -> { b.method_52997(4); s(b, nodeId); }; }

    // ---- scene parts
    public static Item item(String itemType, String name, List<String> lore, int quantity, int customModelData, boolean glow, String skullTexture, String components) {
        // Unlike slot, an item has no index or clickable flag but adds skullTexture and components
        // at the end.
        return b -> { s(b, itemType, name); strs(b, lore); v(b, quantity, customModelData); b.method_52964(glow); s(b, skullTexture, components); };
    }
    /**
     * A cell puts the whole Item layout between the index and the clickable flag.
     */
    public static Cell cell(int index, Item item, boolean clickable) { return b -> { v(b, index); item.to(b); b.method_52964(clickable); }; }
    /**
     * A tab's content is a full node list, so tabs can nest any node type.
     */
    public static Tab tab(String label, String iconItemType, Node... content) { return b -> { s(b, label, iconItemType); list(b, List.of(content)); }; }
    public static Seg seg(int kind, String text, int color, int style) { return b -> { b.method_52997(kind); s(b, text); i(b, color); b.method_52997(style); }; }
    /**
     * A wheel segment writes its colour first, then a full Item and its label.
     */
    public static WheelSeg wheelSeg(int color, Item item, String label) { return b -> { i(b, color); item.to(b); s(b, label); }; }

    // ---- the 22 node types; a null panel header goes as absent
    public static Node panel(String id, int x, int y, int w, int h, int bg, int border, String header, Node... children) {
        return node(1, id, x, y, w, h, b -> {
            i(b, bg, border);
            // The flag tells the decoder whether a header follows. With a null header it writes
            // false and nothing more; with "Shop" it writes true and then the string.
            b.method_52964(header != null);
            if (header != null) s(b, header);
            // Each child writes its own node header, so panels nest to any depth.
            list(b, List.of(children));
        });
    }
    public static Node label(String id, int x, int y, int w, int h, String text, int color, boolean shadow, int align, float scale) {
        // The scale is written with method_52941, after the alignment.
        return node(2, id, x, y, w, h, b -> { s(b, text); i(b, color); b.method_52964(shadow); b.method_52997(align); b.method_52941(scale); });
    }
    public static Node button(String id, int x, int y, int w, int h, String label, int bg, int hover, int textColor, boolean enabled, String... tooltip) {
        // The tooltip varargs become a counted string list, so passing no tooltip writes a count
        // of 0.
        return node(3, id, x, y, w, h, b -> { s(b, label); i(b, bg, hover, textColor); b.method_52964(enabled); strs(b, List.of(tooltip)); });
    }
    public static Node itemSlot(String id, int x, int y, int w, int h, Item item, boolean clickable) {
        return node(4, id, x, y, w, h, b -> { item.to(b); b.method_52964(clickable); });
    }
    public static Node itemGrid(String id, int x, int y, int w, int h, int columns, int rows, int cellSize, Cell... cells) {
        // Columns, rows and cell size come before the cells. The cell count is written separately
        // and is not tied to columns times rows here.
        return node(5, id, x, y, w, h, b -> { v(b, columns, rows, cellSize); list(b, List.of(cells)); });
    }
    public static Node tabs(String id, int x, int y, int w, int h, int selectedIndex, Tab... tabs) {
        return node(6, id, x, y, w, h, b -> { v(b, selectedIndex); list(b, List.of(tabs)); });
    }
    public static Node texture(String id, int x, int y, int w, int h, String texture, int u, int v, int regionW, int regionH, int textureW, int textureH) {
        // The parameter v does not hide the v method, because Java keeps method and variable names
        // apart.
        return node(7, id, x, y, w, h, b -> { s(b, texture); v(b, u, v, regionW, regionH, textureW, textureH); });
    }
    public static Node custom(String id, int x, int y, int w, int h, String widgetId, byte[] data) {
        // The widget id is followed by the opaque data, which carries a length prefix.
        return node(8, id, x, y, w, h, b -> { s(b, widgetId); bytes(b, data); });
    }
    public static Node textField(String id, int x, int y, int w, int h, String value, String placeholder, int bg, int border, int textColor, int maxLength,
                                 boolean enabled, boolean submitOnEnter, boolean clearOnSubmit, String echoListId, int echoColor, String echoPrefix, Node... echoTemplate) {
        // The two strings come first, then three ints, then maxLength as a varint, then the three
        // flags.
        return node(9, id, x, y, w, h, b -> {
            s(b, value, placeholder); i(b, bg, border, textColor); v(b, maxLength);
            b.method_52964(enabled); b.method_52964(submitOnEnter); b.method_52964(clearOnSubmit);
            // The echo fields close the body, and the template nodes are a counted list that may
            // be empty.
            s(b, echoListId); i(b, echoColor); s(b, echoPrefix); list(b, List.of(echoTemplate));
        });
    }
    public static Node nineSlice(String id, int x, int y, int w, int h, String texture, int u, int v, int spriteW, int spriteH,
                                 int left, int top, int right, int bottom, int textureW, int textureH, int tint) {
        // The nine-slice values are ten varints in this order, and the tint is written last as an
        // int.
        return node(10, id, x, y, w, h, b -> { s(b, texture); v(b, u, v, spriteW, spriteH, left, top, right, bottom, textureW, textureH); i(b, tint); });
    }
    public static Node sprite(String id, int x, int y, int w, int h, String role, int tint, int fallbackColor) {
        return node(11, id, x, y, w, h, b -> { s(b, role); i(b, tint, fallbackColor); });
    }
    public static Node scrollList(String id, int x, int y, int w, int h, int maxItems, boolean stickToBottom, int gap, Node... children) {
        // maxItems and gap are varints, with the stick flag between them and the children last.
        return node(12, id, x, y, w, h, b -> { v(b, maxItems); b.method_52964(stickToBottom); v(b, gap); list(b, List.of(children)); });
    }
    public static Node richText(String id, int x, int y, int w, int h, List<Seg> segments, int defaultColor, boolean shadow, float scale, int typewriterCps) {
        // Unlike label, the segments come first and the default colour follows them.
        return node(13, id, x, y, w, h, b -> { list(b, segments); i(b, defaultColor); b.method_52964(shadow); b.method_52941(scale); v(b, typewriterCps); });
    }
    public static Node image(String id, int x, int y, int w, int h, String resource, int tint, int fit) {
        return node(14, id, x, y, w, h, b -> { s(b, resource); i(b, tint); b.method_52997(fit); });
    }
    public static Node indicator(String id, int x, int y, int w, int h, int style, int color) {
        return node(15, id, x, y, w, h, b -> { b.method_52997(style); i(b, color); });
    }
    public static Node wheel(String id, int x, int y, int w, int h, List<WheelSeg> segments, int targetIndex, int spinMillis, int turns, long seed) {
        // The segments come first, then three varints, with the seed last.
        return node(16, id, x, y, w, h, b -> { list(b, segments); v(b, targetIndex, spinMillis, turns); b.method_52974(seed); });
    }
    public static Node sparkles(String id, int x, int y, int w, int h, int color, int count, long seed, int focusX, int focusY, int focusW, int focusH, int flags) {
        // The colour is an int, the focus rectangle is four varints, and the flags go last.
        return node(17, id, x, y, w, h, b -> { i(b, color); v(b, count); b.method_52974(seed); v(b, focusX, focusY, focusW, focusH); b.method_52997(flags); });
    }
    public static Node animate(String id, int x, int y, int w, int h, int preset, int delayMs, int durationMs, int loop, float amount, long seed, Node... children) {
        return node(18, id, x, y, w, h, b -> {
            // The children follow every animation field, so an animate node wraps other nodes the
            // way a panel does.
            b.method_52997(preset); v(b, delayMs, durationMs, loop); b.method_52941(amount); b.method_52974(seed); list(b, List.of(children));
        });
    }
    public static Node stripes(String id, int x, int y, int w, int h, int colorA, int colorB, int stripeWidth, int angleDeg, float speedPxPerSec, int alpha) {
        // The two colours are ints, the stripe width and angle are varints, and the speed and
        // alpha follow.
        return node(19, id, x, y, w, h, b -> { i(b, colorA, colorB); v(b, stripeWidth, angleDeg); b.method_52941(speedPxPerSec); b.method_52997(alpha); });
    }
    public static Node soundCue(String id, int x, int y, int w, int h, String soundId, int delayMs, float volume, float pitch, long seed) {
        // Volume is written before pitch; swapping the arguments would swap them on the wire.
        return node(20, id, x, y, w, h, b -> { s(b, soundId); v(b, delayMs); b.method_52941(volume); b.method_52941(pitch); b.method_52974(seed); });
    }
    public static Node worldFx(String id, int x, int y, int w, int h, String effectId, float distance, float offsetX, float offsetY, float offsetZ, int delayMs, long seed) {
        return node(21, id, x, y, w, h, b -> {
            s(b, effectId);
            // The four floats always go in the order distance, x, y, z, before the delay and seed.
            for (float f : new float[] {distance, offsetX, offsetY, offsetZ}) b.method_52941(f);
            v(b, delayMs); b.method_52974(seed);
        });
    }
    /** The strip goes as a palette plus one palette index per cell. */
    public static Node reel(String id, int x, int y, int w, int h, List<Item> palette, int[] cells, int stopIndex, int startDelayMs, int spinMillis, int cellH,
                            long seed, int flags, int winColor, int shade) {
        return node(22, id, x, y, w, h, b -> {
            // The cell count is written, then one varint per cell. For example, a palette of 2
            // items with cells {0, 1, 0} writes 2, the two items, 3, 0, 1, 0, then the stop and
            // timing fields.
            list(b, palette); v(b, cells.length); v(b, cells); v(b, stopIndex, startDelayMs, spinMillis, cellH);
            // The seed, flags, win colour and shade close the body.
            b.method_52974(seed); b.method_52997(flags); i(b, winColor, shade);
        });
    }

    // ---- v8 messages (0x07-0x16)
    public static String hudSet(String id, int anchor, int offX, int offY, int w, int h, int z, int visibility, boolean avoidOccupied, String action, String theme, Node... nodes) {
        return msg(7, b -> {
            // The offsets and z are ints, while the size and visibility are varints.
            s(b, id); b.method_52997(anchor); i(b, offX, offY); v(b, w, h); i(b, z); v(b, visibility);
            b.method_52964(avoidOccupied); s(b, action, theme); list(b, List.of(nodes));
        });
    }
    /**
     * Removal carries only the id.
     */
    public static String hudRemove(String id) { return msg(8, b -> s(b, id)); }
    /**
     * Overrides go as one counted list in a single message.
     */
    public static String hudOverrides(HudOv... overrides) { return msg(9, b -> list(b, List.of(overrides))); }
    /** anchor, x and y go on the wire only when hasPos is true. */
    public static HudOv hudOverride(String id, boolean hasPos, int anchor, int x, int y, boolean hidden, float opacity) {
        return b -> {
            s(b, id); b.method_52964(hasPos);
            // The decoder has to branch on the same boolean, because with hasPos false the next
            // field it reads is hidden.
            if (hasPos) { b.method_52997(anchor); i(b, x, y); }
            b.method_52964(hidden); b.method_52941(opacity);
        };
    }
    public static String overlaySet(String id, int anchor, int offX, int offY, boolean focusOnOpen, boolean closeOnEscape, int dragHandle, Scene scene) {
        return msg(10, b -> {
            // The scene body follows the drag handle with no type of its own; a trailer added with
            // flags lands at the very end.
            s(b, id); b.method_52997(anchor); i(b, offX, offY); b.method_52964(focusOnOpen); b.method_52964(closeOnEscape); v(b, dragHandle); scene.to(b);
        });
    }
    public static String overlayRemove(String id) { return msg(11, b -> s(b, id)); }
    public static String toast(String id, int durationMs, String action, int w, int h, String theme, Node... nodes) {
        // The toast size and theme come between the action and the nodes.
        return msg(12, b -> { s(b, id); v(b, durationMs); s(b, action); v(b, w, h); s(b, theme); list(b, List.of(nodes)); });
    }
    public static String toastLayout(int anchor, int offX, int offY, int maxVisible, boolean stackUp) {
        // The anchor, offsets, cap and direction all go in one message.
        return msg(13, b -> { b.method_52997(anchor); i(b, offX, offY); v(b, maxVisible); b.method_52964(stackUp); });
    }
    public static String keyBind(int slot, String label, String category, String defaultKey, int behaviour, String target) {
        // The target is the last field; the tests pass an overlay id, as in keyBind(0, "Shop", "",
        // "key.keyboard.k", 0, "o").
        return msg(14, b -> { v(b, slot); s(b, label, category, defaultKey); b.method_52997(behaviour); s(b, target); });
    }
    /**
     * Unbinding needs only the slot number.
     */
    public static String keyUnbind(int slot) { return msg(15, b -> v(b, slot)); }
    public static String themeSet(String themeId, String json) { return msg(17, b -> s(b, themeId, json)); }
    public static String resourceOffer(Res... entries) { return msg(18, b -> list(b, List.of(entries))); }
    /**
     * The hash goes as length-prefixed bytes, followed by the size and mime type.
     */
    public static Res res(String id, byte[] sha256, int size, String mime) { return b -> { s(b, id); bytes(b, sha256); v(b, size); s(b, mime); }; }
    public static String resourceChunk(String id, int offset, int total, byte[] data) {
        // The offset and total are varints, and the chunk bytes carry their own length prefix.
        return msg(19, b -> { s(b, id); v(b, offset, total); bytes(b, data); });
    }
    /**
     * The focus flag follows the overlay id.
     */
    public static String overlayOpen(String id, boolean focus) { return msg(20, b -> { s(b, id); b.method_52964(focus); }); }
    public static String overlayClose(String id) { return msg(21, b -> s(b, id)); }
    /**
     * The presence JSON goes as a single string.
     */
    public static String presence(String json) { return msg(22, b -> s(b, json)); }
}
