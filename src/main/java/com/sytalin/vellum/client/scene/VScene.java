/*
 * Immutable description of one server-sent screen: a session id, title, canvas size, a tree of
 * nodes, a theme string, a fullscreen flag and a backdrop value. Each nested record implementing
 * Node is one node kind. All of them carry the shared id, x, y, w and h from Node, followed by
 * their own fields. Panel, Tabs, ScrollList, Animate and TextField's echoTemplate hold further
 * Node lists, so the tree can nest to any depth. Compact constructors turn null strings, titles or
 * lists into defaults so consumers need not null-check them, and withRoot swaps only the node
 * list.
 */
package com.sytalin.vellum.client.scene;

import java.util.List;

import net.minecraft.class_2561;

/**
 * Lists such as root are stored exactly as passed. No constructor here copies them, so a caller
 * that keeps and mutates the list changes the scene.
 */
public record VScene(
        long sessionId,
        class_2561 title,
        int canvasWidth,
        int canvasHeight,
        List<Node> root,
        String theme,
        boolean fullscreen,
        int backdrop
) {
    /**
     * Backdrop given to every scene built through the shorter constructors. The codec relies on
     * this when a buffer carries no trailing flags block.
     */
    public static final int DEFAULT_BACKDROP = 0x99101015;

    /**
     * Only theme and title are normalized: a null theme becomes "" and a null title becomes
     * class_2561.method_43473(). A null root is kept as null.
     */
    public VScene {
        theme = theme == null ? "" : theme;
        title = title == null ? class_2561.method_43473() : title;
    }

    /**
     * Six-argument form for scenes without presentation options: fullscreen is false and the
     * backdrop is DEFAULT_BACKDROP.
     */
    public VScene(long sessionId, class_2561 title, int canvasWidth, int canvasHeight, List<Node> root, String theme) {
        this(sessionId, title, canvasWidth, canvasHeight, root, theme, false, DEFAULT_BACKDROP);
    }

    /**
     * Chains through the six-argument constructor with an empty theme, so it also gets fullscreen
     * false and the default backdrop.
     */
    public VScene(long sessionId, class_2561 title, int canvasWidth, int canvasHeight, List<Node> root) {
        this(sessionId, title, canvasWidth, canvasHeight, root, "");
    }

    /**
     * Carries every other component over unchanged, including fullscreen and backdrop, so
     * replacing the tree never resets presentation. The canonical constructor runs again, but its
     * null checks are no-ops on fields that are already normalized.
     */
    public VScene withRoot(List<Node> newRoot) {
        return new VScene(
                this.sessionId,
                this.title,
                this.canvasWidth,
                this.canvasHeight,
                newRoot,
                this.theme,
                this.fullscreen,
                this.backdrop
        );
    }

    /**
     * Common placement contract that every node record fulfils through its own x, y, w, h and id
     * components.
     */
    public interface Node {
        String id();
        int x();
        int y();
        int w();
        int h();
    }

    /**
     * The codec maps a wire byte to a constant by ordinal, so reordering these constants changes
     * which byte selects which alignment.
     */
    public enum Align {
        LEFT, CENTER, RIGHT
    }

    /**
     * header is null when the wire flag says there is none. children are nested nodes placed
     * inside this panel's bounds.
     */
    public record Panel(
            String id,
            int x,
            int y,
            int w,
            int h,
            int backgroundColor,
            int borderColor,
            class_2561 header,
            List<Node> children
    ) implements Node {
    }

    /**
     * scale is read from the wire for decoded labels. The shorter constructor supplies 1.0f for
     * labels built in code.
     */
    public record Label(
            String id,
            int x,
            int y,
            int w,
            int h,
            class_2561 text,
            int color,
            boolean shadow,
            Align align,
            float scale
    ) implements Node {
        /**
         * Fixes scale at 1.0f for callers that do not size the text.
         */
        public Label(String id, int x, int y, int w, int h, class_2561 text, int color, boolean shadow, Align align) {
            this(id, x, y, w, h, text, color, shadow, align, 1.0f);
        }
    }

    /**
     * tooltip holds one class_2561 per line and may be empty, but is never null when built by the
     * codec.
     */
    public record Button(
            String id,
            int x,
            int y,
            int w,
            int h,
            class_2561 label,
            int backgroundColor,
            int hoverColor,
            int textColor,
            boolean enabled,
            List<class_2561> tooltip
    ) implements Node {
    }

    /**
     * A single item cell, with clickable deciding whether the slot reports clicks.
     */
    public record ItemSlot(
            String id,
            int x,
            int y,
            int w,
            int h,
            SceneItem item,
            boolean clickable
    ) implements Node {
    }

    /**
     * cells need not fill columns × rows. The codec reads a separate cell count, and each GridCell
     * carries its own index into the grid.
     */
    public record ItemGrid(
            String id,
            int x,
            int y,
            int w,
            int h,
            int columns,
            int rows,
            int cellSize,
            List<GridCell> cells
    ) implements Node {
    }

    /**
     * index places the cell in its ItemGrid rather than its position in the cells list.
     */
    public record GridCell(int index, SceneItem item, boolean clickable) {
    }

    /**
     * selectedIndex is stored as received and is not checked against the size of tabs here.
     */
    public record Tabs(
            String id,
            int x,
            int y,
            int w,
            int h,
            int selectedIndex,
            List<Tab> tabs
    ) implements Node {
    }

    /**
     * Each tab owns its own node subtree in content. iconItemType is a plain string, not a
     * resolved item.
     */
    public record Tab(class_2561 label, String iconItemType, List<Node> content) {
    }

    /**
     * Draws a regionW × regionH area starting at u, v inside a texture whose full size is textureW
     * × textureH.
     */
    public record Texture(
            String id,
            int x,
            int y,
            int w,
            int h,
            String texture,
            int u,
            int v,
            int regionW,
            int regionH,
            int textureW,
            int textureH
    ) implements Node {
    }

    /**
     * Adds left, top, right and bottom edge sizes and a tint to the Texture-style source region
     * given by u, v, spriteW and spriteH.
     */
    public record NineSlice(
            String id,
            int x,
            int y,
            int w,
            int h,
            String texture,
            int u,
            int v,
            int spriteW,
            int spriteH,
            int left,
            int top,
            int right,
            int bottom,
            int textureW,
            int textureH,
            int tint
    ) implements Node {
    }

    /**
     * Looks up its image through the role string. fallbackColor is a separate value stored
     * alongside tint.
     */
    public record Sprite(String id, int x, int y, int w, int h, String role, int tint, int fallbackColor) implements Node {
    }

    /**
     * data is an opaque payload for widgetId. Because it is an array, the record's generated
     * equals and hashCode compare it by reference, not by content.
     */
    public record Custom(
            String id,
            int x,
            int y,
            int w,
            int h,
            String widgetId,
            byte[] data
    ) implements Node {
    }

    /**
     * The echo fields describe how submitted text is mirrored into another node: a target list id,
     * a color, a prefix and a node template.
     */
    public record TextField(
            String id,
            int x,
            int y,
            int w,
            int h,
            String value,
            class_2561 placeholder,
            int backgroundColor,
            int borderColor,
            int textColor,
            int maxLength,
            boolean enabled,
            boolean submitOnEnter,
            boolean clearOnSubmit,
            String echoListId,
            int echoColor,
            String echoPrefix,
            List<Node> echoTemplate
    ) implements Node {
        /**
         * Only the echo fields are normalized: null becomes "" or an empty list. value and
         * placeholder are left as given.
         */
        public TextField {
            echoListId = echoListId == null ? "" : echoListId;
            echoPrefix = echoPrefix == null ? "" : echoPrefix;
            echoTemplate = echoTemplate == null ? List.of() : echoTemplate;
        }

        /**
         * Twelve-argument form for a plain input: submitOnEnter is true, clearOnSubmit is false,
         * there is no echo list, and echoColor is 0.
         */
        public TextField(
                String id,
                int x,
                int y,
                int w,
                int h,
                String value,
                class_2561 placeholder,
                int backgroundColor,
                int borderColor,
                int textColor,
                int maxLength,
                boolean enabled
        ) {
            this(id, x, y, w, h, value, placeholder, backgroundColor, borderColor, textColor, maxLength,
                    enabled, true, false, "", 0, "", List.of());
        }
    }

    /**
     * maxItems, stickToBottom and gap are stored as read. children are the initial entries of the
     * list.
     */
    public record ScrollList(
            String id,
            int x,
            int y,
            int w,
            int h,
            int maxItems,
            boolean stickToBottom,
            int gap,
            List<Node> children
    ) implements Node {
    }

    /**
     * kind and style are plain ints whose meaning is defined by whatever renders the segments.
     */
    public record Segment(int kind, String text, int color, int style) {
        /**
         * Makes text non-null so a segment can always be measured or concatenated.
         */
        public Segment {
            text = text == null ? "" : text;
        }
    }

    /**
     * typewriterCps is taken straight from the wire with no clamping here.
     */
    public record RichText(
            String id,
            int x,
            int y,
            int w,
            int h,
            List<Segment> segments,
            int defaultColor,
            boolean shadow,
            float scale,
            int typewriterCps
    ) implements Node {
    }

    /**
     * fit is read from a signed byte, so wire values above 127 arrive negative.
     */
    public record Image(String id, int x, int y, int w, int h, String resource, int tint, int fit) implements Node {
    }

    /**
     * style is a signed wire byte, stored unchanged.
     */
    public record Indicator(String id, int x, int y, int w, int h, int style, int color) implements Node {
    }

    /**
     * targetIndex selects one entry of segments, and seed is carried with spinMillis and turns.
     * None of these are checked against segments here.
     */
    public record Wheel(
            String id,
            int x,
            int y,
            int w,
            int h,
            List<WheelSegment> segments,
            int targetIndex,
            int spinMillis,
            int turns,
            long seed
    ) implements Node {
    }

    /**
     * Every segment pairs a color with an optional item and a label.
     */
    public record WheelSegment(int color, SceneItem item, class_2561 label) {
    }

    /**
     * focusX, focusY, focusW and focusH give a sub-rectangle separate from the node bounds. flags
     * combines the bit constants below.
     */
    public record Sparkles(
            String id,
            int x,
            int y,
            int w,
            int h,
            int color,
            int count,
            long seed,
            int focusX,
            int focusY,
            int focusW,
            int focusH,
            int flags
    ) implements Node {
        /**
         * GLOW and BURST are distinct bits, so they can be OR-ed. For example, flags 3 sets both.
         */
        public static final int GLOW = 1;
        public static final int BURST = 2;
    }

    /**
     * strip is already expanded by the codec into one SceneItem per cell. stopIndex, delays, cell
     * height and seed are stored unchecked.
     */
    public record Reel(
            String id,
            int x,
            int y,
            int w,
            int h,
            List<SceneItem> strip,
            int stopIndex,
            int startDelayMs,
            int spinMillis,
            int cellH,
            long seed,
            int flags,
            int winColor,
            int shade
    ) implements Node {
        /**
         * Bit values 1, 2 and 4 for flags. For example, flags 5 means TICKS and BLUR without
         * TEASE.
         */
        public static final int TICKS = 1;
        public static final int TEASE = 2;
        public static final int BLUR = 4;
    }

    /**
     * Wraps children. preset, loop and amount are stored as read, with no validation here.
     */
    public record Animate(
            String id,
            int x,
            int y,
            int w,
            int h,
            int preset,
            int delayMs,
            int durationMs,
            int loop,
            float amount,
            long seed,
            List<Node> children
    ) implements Node {
    }

    /**
     * alpha is read as an unsigned byte, so it stays within 0–255.
     */
    public record Stripes(
            String id,
            int x,
            int y,
            int w,
            int h,
            int colorA,
            int colorB,
            int stripeWidth,
            int angleDeg,
            float speedPxPerSec,
            int alpha
    ) implements Node {
    }

    /**
     * Carries a sound id string with delay, volume, pitch and seed. The placement fields come
     * along only because every Node has them.
     */
    public record SoundCue(
            String id,
            int x,
            int y,
            int w,
            int h,
            String soundId,
            int delayMs,
            float volume,
            float pitch,
            long seed
    ) implements Node {
    }

    /**
     * Holds an effect id, a distance, an x/y/z offset, a delay and a seed.
     */
    public record WorldFx(
            String id,
            int x,
            int y,
            int w,
            int h,
            String effectId,
            float distance,
            float offsetX,
            float offsetY,
            float offsetZ,
            int delayMs,
            long seed
    ) implements Node {
    }

    /**
     * components is a raw string kept alongside the decoded name and lore, not parsed here.
     */
    public record SceneItem(
            String itemType,
            class_2561 name,
            List<class_2561> lore,
            int quantity,
            int customModelData,
            boolean glow,
            String skullTexture,
            String components
    ) {
    }
}
