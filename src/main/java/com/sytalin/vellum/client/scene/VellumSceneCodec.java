/*
 * Decodes scenes from a class_2540 buffer, reading strictly in the writer's order: session id,
 * canvas size, title, node tree, theme, and an optional trailing flags block. readNode reads a tag
 * byte and the common id/x/y/w/h prefix, then a body for that kind. Container kinds recurse back
 * into readNodes. Every text field is a string passed through a ComponentReader, so the caller
 * decides how JSON becomes class_2561. Unknown tags and bad lengths throw IllegalStateException
 * partway through, leaving the buffer partly consumed.
 */
package com.sytalin.vellum.client.scene;

import com.sytalin.vellum.client.net.VellumProtocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_7225;

public final class VellumSceneCodec {
    /**
     * Upper bound passed to every method_10800 string read in this class.
     */
    public static final int MAX_STRING = 262144;

    private VellumSceneCodec() {
    }

    /**
     * Null or empty JSON gives method_43473(), and so does a null parse result. Any parse
     * exception falls back to method_43470(json), so malformed JSON still yields the raw string
     * instead of failing the whole scene.
     */
    public static ComponentReader registryReader(class_7225.class_7874 registries) {
        return json -> {
            if (json == null || json.isEmpty()) {
                return class_2561.method_43473();
            }
            try {
                var parsed = class_2561.class_2562.method_10877(json, registries);
                return parsed != null ? parsed : class_2561.method_43473();
            } catch (Exception e) {
                return class_2561.method_43470(json);
            }
        };
    }

    /**
     * Convenience overload that wraps the registries in registryReader.
     */
    public static VScene readScene(class_2540 buf, class_7225.class_7874 registries) {
        return readScene(buf, registryReader(registries));
    }

    /**
     * The theme is optional here. It is read only if bytes remain, and defaults to "" otherwise.
     * The trailing flags are then tried on whatever follows.
     */
    public static VScene readScene(class_2540 buf, ComponentReader components) {
        long sessionId = buf.readLong();
        int canvasWidth = buf.method_10816();
        int canvasHeight = buf.method_10816();
        class_2561 title = readComponent(buf, components);
        List<VScene.Node> root = readNodes(buf, components);
        String theme = buf.isReadable() ? buf.method_10800(MAX_STRING) : "";
        return withTrailingFlags(buf, new VScene(sessionId, title, canvasWidth, canvasHeight, root, theme));
    }

    /**
     * The block needs 5 bytes: one unsigned flags byte plus a 4-byte backdrop int. With fewer
     * left, for example 3, nothing is consumed and s keeps fullscreen false and DEFAULT_BACKDROP.
     */
    private static VScene withTrailingFlags(class_2540 buf, VScene s) {
        if (buf.readableBytes() < 5) {
            return s;
        }
        int flags = buf.readUnsignedByte();
        int backdrop = buf.readInt();
        // Only the VellumProtocol.SCENE_FLAG_FULLSCREEN bit of flags is used. Other bits are read
        // and ignored.
        return new VScene(s.sessionId(), s.title(), s.canvasWidth(), s.canvasHeight(), s.root(), s.theme(),
                (flags & VellumProtocol.SCENE_FLAG_FULLSCREEN) != 0, backdrop);
    }

    /**
     * Same layout as readScene, except the theme string is read unconditionally instead of
     * defaulting to "" when the buffer is empty.
     */
    public static VScene readSceneBody(class_2540 buf, ComponentReader components) {
        long sessionId = buf.readLong();
        int canvasWidth = buf.method_10816();
        int canvasHeight = buf.method_10816();
        class_2561 title = readComponent(buf, components);
        List<VScene.Node> root = readNodes(buf, components);
        String theme = buf.method_10800(MAX_STRING);
        return withTrailingFlags(buf, new VScene(sessionId, title, canvasWidth, canvasHeight, root, theme));
    }

    /**
     * The initial capacity is capped at 1024 so a large count from the wire does not preallocate a
     * huge list. The loop still reads every node: a count of 5000 gives capacity 1024 and 5000
     * reads.
     */
    public static List<VScene.Node> readNodes(class_2540 buf, ComponentReader components) {
        int count = buf.method_10816();
        List<VScene.Node> nodes = new ArrayList<>(Math.min(count, 1024));
        for (int i = 0; i < count; i++) {
            nodes.add(readNode(buf, components));
        }
        return nodes;
    }

    /**
     * Every node starts with the same prefix in this order: tag byte, id string, then x, y, w and
     * h. The switch reads only what follows.
     */
    private static VScene.Node readNode(class_2540 buf, ComponentReader components) {
        byte tag = buf.readByte();
        String id = buf.method_10800(MAX_STRING);
        int x = buf.method_10816();
        int y = buf.method_10816();
        int w = buf.method_10816();
        int h = buf.method_10816();
        // Each case must read fields in exactly the writer's order. There are no per-field tags,
        // so one swapped or skipped read shifts every later value.
        switch (tag) {
            case VellumProtocol.NODE_PANEL -> {
                int bg = buf.readInt();
                int border = buf.readInt();
                boolean hasHeader = buf.readBoolean();
                // The boolean decides whether a component string follows. When it is false, no
                // bytes are read and header stays null.
                class_2561 header = hasHeader ? readComponent(buf, components) : null;
                List<VScene.Node> children = readNodes(buf, components);
                return new VScene.Panel(id, x, y, w, h, bg, border, header, children);
            }
            case VellumProtocol.NODE_LABEL -> {
                class_2561 text = readComponent(buf, components);
                int color = buf.readInt();
                boolean shadow = buf.readBoolean();
                // Alignment travels as an ordinal byte and is mapped by alignOf.
                VScene.Align align = alignOf(buf.readByte());
                float scale = buf.readFloat();
                return new VScene.Label(id, x, y, w, h, text, color, shadow, align, scale);
            }
            case VellumProtocol.NODE_BUTTON -> {
                class_2561 label = readComponent(buf, components);
                int bg = buf.readInt();
                int hover = buf.readInt();
                int textColor = buf.readInt();
                boolean enabled = buf.readBoolean();
                List<class_2561> tooltip = readComponentList(buf, components);
                return new VScene.Button(id, x, y, w, h, label, bg, hover, textColor, enabled, tooltip);
            }
            case VellumProtocol.NODE_ITEM_SLOT -> {
                VScene.SceneItem item = readSceneItem(buf, components);
                boolean clickable = buf.readBoolean();
                return new VScene.ItemSlot(id, x, y, w, h, item, clickable);
            }
            case VellumProtocol.NODE_ITEM_GRID -> {
                int columns = buf.method_10816();
                int rows = buf.method_10816();
                int cellSize = buf.method_10816();
                int cellCount = buf.method_10816();
                // Cell count is independent of columns and rows. Each cell is an explicit index,
                // an item and a clickable flag, with capacity capped at 1024.
                List<VScene.GridCell> cells = new ArrayList<>(Math.min(cellCount, 1024));
                for (int i = 0; i < cellCount; i++) {
                    int index = buf.method_10816();
                    VScene.SceneItem item = readSceneItem(buf, components);
                    boolean clickable = buf.readBoolean();
                    cells.add(new VScene.GridCell(index, item, clickable));
                }
                return new VScene.ItemGrid(id, x, y, w, h, columns, rows, cellSize, cells);
            }
            case VellumProtocol.NODE_TABS -> {
                int selectedIndex = buf.method_10816();
                int tabCount = buf.method_10816();
                // Each tab is a label, an icon item type string and its own recursively read node
                // list. Capacity is capped at 64.
                List<VScene.Tab> tabs = new ArrayList<>(Math.min(tabCount, 64));
                for (int i = 0; i < tabCount; i++) {
                    class_2561 label = readComponent(buf, components);
                    String iconItemType = buf.method_10800(MAX_STRING);
                    List<VScene.Node> content = readNodes(buf, components);
                    tabs.add(new VScene.Tab(label, iconItemType, content));
                }
                return new VScene.Tabs(id, x, y, w, h, selectedIndex, tabs);
            }
            case VellumProtocol.NODE_TEXTURE -> {
                String texture = buf.method_10800(MAX_STRING);
                int u = buf.method_10816();
                int v = buf.method_10816();
                int regionW = buf.method_10816();
                int regionH = buf.method_10816();
                int textureW = buf.method_10816();
                int textureH = buf.method_10816();
                return new VScene.Texture(id, x, y, w, h, texture, u, v, regionW, regionH, textureW, textureH);
            }
            case VellumProtocol.NODE_CUSTOM -> {
                String widgetId = buf.method_10800(MAX_STRING);
                int len = buf.method_10816();
                // The length is checked against the remaining bytes before allocating. A length of
                // 100 with 40 readable bytes throws instead of creating an array the buffer cannot
                // fill.
                if (len < 0 || len > buf.readableBytes()) {
                    throw new IllegalStateException("Custom widget data length " + len + " exceeds " + buf.readableBytes() + " readable bytes");
                }
                byte[] data = new byte[len];
                buf.method_52979(data);
                return new VScene.Custom(id, x, y, w, h, widgetId, data);
            }
            case VellumProtocol.NODE_TEXT_FIELD -> {
                String value = buf.method_10800(MAX_STRING);
                class_2561 placeholder = readComponent(buf, components);
                int bg = buf.readInt();
                int border = buf.readInt();
                int textColor = buf.readInt();
                int maxLength = buf.method_10816();
                boolean enabled = buf.readBoolean();
                boolean submitOnEnter = buf.readBoolean();
                boolean clearOnSubmit = buf.readBoolean();
                String echoListId = buf.method_10800(MAX_STRING);
                int echoColor = buf.readInt();
                String echoPrefix = buf.method_10800(MAX_STRING);
                // The echo template is a full nested node list read last, after the echo prefix.
                List<VScene.Node> echoTemplate = readNodes(buf, components);
                return new VScene.TextField(id, x, y, w, h, value, placeholder, bg, border, textColor,
                        maxLength, enabled, submitOnEnter, clearOnSubmit, echoListId, echoColor, echoPrefix,
                        echoTemplate);
            }
            case VellumProtocol.NODE_NINE_SLICE -> {
                String texture = buf.method_10800(MAX_STRING);
                int u = buf.method_10816();
                int v = buf.method_10816();
                int spriteW = buf.method_10816();
                int spriteH = buf.method_10816();
                int left = buf.method_10816();
                int top = buf.method_10816();
                int right = buf.method_10816();
                int bottom = buf.method_10816();
                int textureW = buf.method_10816();
                int textureH = buf.method_10816();
                int tint = buf.readInt();
                return new VScene.NineSlice(id, x, y, w, h, texture, u, v, spriteW, spriteH, left, top,
                        right, bottom, textureW, textureH, tint);
            }
            case VellumProtocol.NODE_SPRITE -> {
                String role = buf.method_10800(MAX_STRING);
                int tint = buf.readInt();
                int fallback = buf.readInt();
                return new VScene.Sprite(id, x, y, w, h, role, tint, fallback);
            }
            case VellumProtocol.NODE_SCROLL_LIST -> {
                int maxItems = buf.method_10816();
                boolean stickToBottom = buf.readBoolean();
                int gap = buf.method_10816();
                List<VScene.Node> children = readNodes(buf, components);
                return new VScene.ScrollList(id, x, y, w, h, maxItems, stickToBottom, gap, children);
            }
            case VellumProtocol.NODE_RICH_TEXT -> {
                int n = buf.method_10816();
                // kind and style come from readByte, so they are signed: a wire byte 0xFF becomes
                // -1. Capacity is capped at 256.
                List<VScene.Segment> segments = new ArrayList<>(Math.min(n, 256));
                for (int i = 0; i < n; i++) {
                    int kind = buf.readByte();
                    String text = buf.method_10800(MAX_STRING);
                    int color = buf.readInt();
                    int style = buf.readByte();
                    segments.add(new VScene.Segment(kind, text, color, style));
                }
                int defaultColor = buf.readInt();
                boolean shadow = buf.readBoolean();
                float scale = buf.readFloat();
                int cps = buf.method_10816();
                return new VScene.RichText(id, x, y, w, h, segments, defaultColor, shadow, scale, cps);
            }
            case VellumProtocol.NODE_IMAGE -> {
                String resource = buf.method_10800(MAX_STRING);
                int tint = buf.readInt();
                // fit is a signed byte read, unlike preset, flags and alpha in later cases, which
                // use readUnsignedByte.
                int fit = buf.readByte();
                return new VScene.Image(id, x, y, w, h, resource, tint, fit);
            }
            case VellumProtocol.NODE_INDICATOR -> {
                int style = buf.readByte();
                int color = buf.readInt();
                return new VScene.Indicator(id, x, y, w, h, style, color);
            }
            // Each segment is color, then item, then label. Target, spin time, turns and seed
            // follow the whole list.
            case VellumProtocol.NODE_WHEEL -> {
                int n = buf.method_10816();
                List<VScene.WheelSegment> segments = new ArrayList<>(Math.min(n, 256));
                for (int i = 0; i < n; i++) {
                    int color = buf.readInt();
                    VScene.SceneItem item = readSceneItem(buf, components);
                    class_2561 label = readComponent(buf, components);
                    segments.add(new VScene.WheelSegment(color, item, label));
                }
                int target = buf.method_10816();
                int spinMillis = buf.method_10816();
                int turns = buf.method_10816();
                long seed = buf.readLong();
                return new VScene.Wheel(id, x, y, w, h, segments, target, spinMillis, turns, seed);
            }
            case VellumProtocol.NODE_SPARKLES -> {
                int color = buf.readInt();
                int count = buf.method_10816();
                long seed = buf.readLong();
                int fx = buf.method_10816();
                int fy = buf.method_10816();
                int fw = buf.method_10816();
                int fh = buf.method_10816();
                // Sparkles flags use a signed readByte, so only the low bit values such as GLOW
                // and BURST are expected here.
                int flags = buf.readByte();
                return new VScene.Sparkles(id, x, y, w, h, color, count, seed, fx, fy, fw, fh, flags);
            }
            case VellumProtocol.NODE_ANIMATE -> {
                // Unsigned read, so preset ranges 0–255.
                int preset = buf.readUnsignedByte();
                int delay = buf.method_10816();
                int duration = buf.method_10816();
                int loop = buf.method_10816();
                float amount = buf.readFloat();
                long seed = buf.readLong();
                List<VScene.Node> children = readNodes(buf, components);
                return new VScene.Animate(id, x, y, w, h, preset, delay, duration, loop, amount, seed, children);
            }
            case VellumProtocol.NODE_STRIPES -> {
                int colorA = buf.readInt();
                int colorB = buf.readInt();
                int stripeW = buf.method_10816();
                int angle = buf.method_10816();
                float speed = buf.readFloat();
                // Unsigned read keeps alpha in 0–255.
                int alpha = buf.readUnsignedByte();
                return new VScene.Stripes(id, x, y, w, h, colorA, colorB, stripeW, angle, speed, alpha);
            }
            case VellumProtocol.NODE_SOUND_CUE -> {
                String sound = buf.method_10800(MAX_STRING);
                int delay = buf.method_10816();
                float volume = buf.readFloat();
                float pitch = buf.readFloat();
                long seed = buf.readLong();
                return new VScene.SoundCue(id, x, y, w, h, sound, delay, volume, pitch, seed);
            }
            case VellumProtocol.NODE_WORLD_FX -> {
                String effect = buf.method_10800(MAX_STRING);
                float distance = buf.readFloat();
                float ox = buf.readFloat();
                float oy = buf.readFloat();
                float oz = buf.readFloat();
                int delay = buf.method_10816();
                long seed = buf.readLong();
                return new VScene.WorldFx(id, x, y, w, h, effect, distance, ox, oy, oz, delay, seed);
            }
            case VellumProtocol.NODE_REEL -> {
                // The reel is sent as a palette of distinct items followed by per-cell palette
                // indices. The strip therefore holds repeated references to the same SceneItem
                // instances.
                int paletteSize = buf.method_10816();
                List<VScene.SceneItem> palette = new ArrayList<>(Math.min(paletteSize, 256));
                for (int i = 0; i < paletteSize; i++) {
                    palette.add(readSceneItem(buf, components));
                }
                int cellCount = buf.method_10816();
                List<VScene.SceneItem> strip = new ArrayList<>(Math.min(cellCount, 512));
                for (int i = 0; i < cellCount; i++) {
                    int paletteIndex = buf.method_10816();
                    // Each index must be within the palette. With 3 palette items, index 3 throws
                    // and names the offending cell.
                    if (paletteIndex < 0 || paletteIndex >= palette.size()) {
                        throw new IllegalStateException("Reel cell " + i + " names palette item " + paletteIndex + " of " + palette.size());
                    }
                    strip.add(palette.get(paletteIndex));
                }
                int stop = buf.method_10816();
                int delay = buf.method_10816();
                int spin = buf.method_10816();
                int cellH = buf.method_10816();
                long seed = buf.readLong();
                // Unsigned read, so all of TICKS, TEASE and BLUR fit.
                int flags = buf.readUnsignedByte();
                int win = buf.readInt();
                int shade = buf.readInt();
                return new VScene.Reel(id, x, y, w, h, strip, stop, delay, spin, cellH, seed, flags, win, shade);
            }
            // Nodes carry no length prefix, so an unknown tag cannot be skipped. The whole scene
            // read fails here.
            default -> throw new IllegalStateException("Unknown Vellum scene node tag: " + tag);
        }
    }

    /**
     * Item layout: type string, name, lore list, quantity, custom model data, glow flag, skull
     * texture string, components string.
     */
    private static VScene.SceneItem readSceneItem(class_2540 buf, ComponentReader components) {
        String itemType = buf.method_10800(MAX_STRING);
        class_2561 name = readComponent(buf, components);
        List<class_2561> lore = readComponentList(buf, components);
        int quantity = buf.method_10816();
        int customModelData = buf.method_10816();
        boolean glow = buf.readBoolean();
        String skullTexture = buf.method_10800(MAX_STRING);
        String itemComponents = buf.method_10800(MAX_STRING);
        return new VScene.SceneItem(itemType, name, lore, quantity, customModelData, glow, skullTexture, itemComponents);
    }

    /**
     * A count prefix followed by that many components. Capacity is capped at 256, but every entry
     * is still read.
     */
    private static List<class_2561> readComponentList(class_2540 buf, ComponentReader components) {
        int count = buf.method_10816();
        List<class_2561> list = new ArrayList<>(Math.min(count, 256));
        for (int i = 0; i < count; i++) {
            list.add(readComponent(buf, components));
        }
        return list;
    }

    /**
     * Out-of-range ordinals, including negative bytes, fall back to LEFT. For example, 1 gives
     * CENTER and 7 gives LEFT.
     */
    private static VScene.Align alignOf(byte ordinal) {
        VScene.Align[] values = VScene.Align.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : VScene.Align.LEFT;
    }

    /**
     * An empty string short-circuits to method_43473() without calling the reader. A null from the
     * reader is also replaced by method_43473().
     */
    public static class_2561 readComponent(class_2540 buf, ComponentReader components) {
        String json = buf.method_10800(MAX_STRING);
        if (json == null || json.isEmpty()) {
            return class_2561.method_43473();
        }

        class_2561 c = components.read(json);
        return c != null ? c : class_2561.method_43473();
    }

    /**
     * Strategy for turning a component JSON string into class_2561. registryReader supplies the
     * registry-backed version, and tests or other callers can pass their own.
     */
    @FunctionalInterface
    public interface ComponentReader {
        class_2561 read(String json);
    }
}
