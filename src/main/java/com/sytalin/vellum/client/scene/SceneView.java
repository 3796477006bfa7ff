package com.sytalin.vellum.client.scene;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.StringReader;
import com.sytalin.vellum.client.menu.MenuSnapshotScreen;
import com.sytalin.vellum.client.menu.SlotData;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.res.VellumResources;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2291;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_9326;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Draws one {@link VScene} onto a canvas placed anywhere on screen and turns input on it into
 * scene actions. Screens, overlays, toasts and HUD elements all draw through it, and it is the
 * {@link VellumWidgetHost} of the custom widgets in its scene.
 *
 * <p>Per-node state (animation clock, one-shots, scroll, widget, tab, text) is keyed by node id
 * and survives scene replacement and patches while the id remains. Input is hit-tested against
 * the regions recorded while the last frame was drawn, so it always matches what is on screen.
 */
public final class SceneView implements VellumWidgetHost {

    /** Height of a panel's header strip and of a tab header row. */
    private static final int HEADER_H = 14, TAB_H = 16;
    /** Canvas units scrolled per wheel notch. */
    private static final int SCROLL_STEP = 12;
    /** Image {@code fit}: stretch to the box, fit inside it, or fill it cropping the overflow. */
    private static final int FIT_CONTAIN = 1, FIT_COVER = 2;
    /** Indicator {@code style}: a dot (any other value), a ring, or a pulsing dot. */
    private static final int IND_RING = 1, IND_PULSE = 2;
    private static final int SLOT_EDGE = 0xFF2C2C36, SLOT_FILL = 0xFF0E0E12, HOVER = 0x40FFFFFF;
    private static final int HEADER_FILL = 0x40000000, DIM = 0x80000000, CODE_BG = 0x60000000;
    private static final int TAB_OFF = 0xFF202028, TAB_ON = 0xFF30303C, PLACEHOLDER = 0xFF808080;
    private static final int ACCENT = 0xFF3FB950, WHITE = 0xFFFFFFFF;
    private static final float FAR = -1e9f;

    /** What the view keeps for one node id. */
    private static final class NodeState {
        final AnimNodes.State clock = new AnimNodes.State(class_156.method_658());
        VScene.Node node;
        VellumWidget widget;
        int scroll, max;
        boolean pin;
        int tab;
        String value = "";
        int caret;
    }

    /** Something that takes input, as drawn: its canvas-local box, transform and clip. */
    private record Region(VScene.Node node, NodeState state, int index, int x, int y, int w, int h,
                          float tx, float ty, float ts, float[] clip) {
        float lx(double sx) {
            return AnimMath.inverse((float) sx, 0, tx, ts);
        }

        float ly(double sy) {
            return AnimMath.inverse((float) sy, 0, ty, ts);
        }

        boolean contains(double sx, double sy) {
            float px = lx(sx), py = ly(sy);
            return px >= x && px < x + w && py >= y && py < y + h && inClip(clip, sx, sy);
        }
    }

    /** One wrapped word of a rich text, in the text's unscaled coordinates. */
    private record Piece(int seg, String text, class_2561 comp, int x, int line, int w) {
    }

    private VScene scene;
    private Map<String, NodeState> states = new HashMap<>();
    private final Map<VScene.SceneItem, class_1799> stacks = new HashMap<>();
    private final List<Region> regions = new ArrayList<>();
    private final ArrayDeque<float[]> clips = new ArrayDeque<>();
    private final ArrayDeque<float[]> saved = new ArrayDeque<>();
    private Runnable closeHandler;
    private boolean interactive = true;
    private float alpha = 1f, drawAlpha = 1f;
    // The last render's placement, and the canvas-local to screen transform while drawing.
    private float originX, originY, scale = 1f;
    private float tx, ty, ts = 1f;
    private double mouseX = FAR, mouseY = FAR;
    private float partial;
    private long now;
    private VellumTheme theme;
    private List<class_2561> tooltip;
    private String focus;
    // A press on a grid cell, resolved into a click or a drag on release.
    private Region pressed;
    private int pressIndex, pressButton;
    // The widget that took the press gets the drag and the release.
    private Region captured;
    private int echoCount;

    /** A view of {@code scene}; every node in it appears now. */
    public SceneView(VScene scene) {
        setScene(scene);
    }

    /** The scene as it stands after the last replacement or patch. */
    public VScene scene() {
        return scene;
    }

    /** The session the scene belongs to; every action is sent for it. */
    @Override
    public long sessionId() {
        return scene.sessionId();
    }

    /** Replaces the whole scene, keeping the state of every node whose id remains. */
    public void setScene(VScene next) {
        scene = next.root() == null ? next.withRoot(List.of()) : next;
        sync();
    }

    /** Applies patches in order; a ScrollEnd pins its list to the end. */
    public void applyPatches(List<VPatch> patches) {
        scene = ScenePatcher.apply(scene, patches);
        sync();
        for (VPatch p : patches) {
            NodeState st = p instanceof VPatch.ScrollEnd e ? states.get(e.nodeId()) : null;
            if (st != null) st.pin = true;
        }
    }

    /** Fades everything the view draws. */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** A view that is not interactive shows no hover and takes no input. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Called instead of a click when a button with id {@code close} is pressed. */
    public void setCloseHandler(Runnable handler) {
        this.closeHandler = handler;
    }

    /** The tooltip lines of the frame just drawn, or null. */
    public List<class_2561> hoverTooltip() {
        return tooltip;
    }

    /** Whether the screen point lies on the canvas as last drawn. */
    public boolean contains(double mx, double my) {
        return mx >= originX && mx < originX + scene.canvasWidth() * scale
                && my >= originY && my < originY + scene.canvasHeight() * scale;
    }

    /** Whether the screen point is over something that takes input. */
    public boolean isInteractiveAt(double mx, double my) {
        Region r = hit(mx, my);
        return r != null && (!(r.node() instanceof VScene.ItemGrid g) || clickable(g, cellAt(r, g, mx, my)));
    }

    /** Whether a text field has the keyboard. */
    public boolean hasFocusedField() {
        return focused() != null;
    }

    /** Releases the focused text field, if any. */
    public void clearFocus() {
        focus = null;
    }

    /** Focuses the first enabled text field in tree order (shown tabs only). */
    public void focusFirstField() {
        focus = null;
        walk(scene.root(), true, n -> {
            if (focus == null && n instanceof VScene.TextField f && f.enabled()) focus = f.id();
        });
    }

    // ---- state ----

    /** Re-keys node state to the current tree: new ids appear now, gone ids are dropped. */
    private void sync() {
        Map<String, NodeState> next = new HashMap<>();
        walk(scene.root(), false, n -> {
            if (next.containsKey(n.id())) return;   // a duplicate id shares the first one's state
            NodeState st = states.get(n.id());
            if (st == null) st = new NodeState();
            next.put(n.id(), st);
            if (st.node != n) changed(st, n);
        });
        states = next;
        stacks.clear();
    }

    /** Carries a node's new version into its state; unchanged fields keep local edits. */
    private static void changed(NodeState st, VScene.Node n) {
        VScene.Node old = st.node;
        st.node = n;
        if (n instanceof VScene.Custom c) {
            if (st.widget != null && old instanceof VScene.Custom o && o.widgetId().equals(c.widgetId())) {
                st.widget.update(c);
            } else {
                st.widget = VellumWidgets.create(c);
            }
        } else if (n instanceof VScene.TextField f
                && !(old instanceof VScene.TextField o && o.value().equals(f.value()))) {
            st.value = f.value();
            st.caret = st.value.length();
        } else if (n instanceof VScene.Tabs t && !(old instanceof VScene.Tabs o && o.selectedIndex() == t.selectedIndex())) {
            st.tab = t.selectedIndex();
        } else if (n instanceof VScene.ScrollList l && !(old instanceof VScene.ScrollList)) {
            st.pin = l.stickToBottom();
        }
    }

    /** Visits nodes in tree order; with {@code shownOnly} a Tabs gives only its selected tab. */
    private void walk(List<VScene.Node> nodes, boolean shownOnly, Consumer<VScene.Node> visit) {
        for (VScene.Node n : nodes) {
            visit.accept(n);
            if (n instanceof VScene.Panel p) walk(p.children(), shownOnly, visit);
            else if (n instanceof VScene.ScrollList l) walk(l.children(), shownOnly, visit);
            else if (n instanceof VScene.Animate a) walk(a.children(), shownOnly, visit);
            else if (n instanceof VScene.Tabs t) {
                for (int i = 0; i < t.tabs().size(); i++) {
                    if (!shownOnly || i == selected(t)) walk(t.tabs().get(i).content(), shownOnly, visit);
                }
            }
        }
    }

    private int selected(VScene.Tabs t) {
        NodeState st = states.get(t.id());
        return st == null ? t.selectedIndex() : st.tab;
    }

    private NodeState focused() {
        NodeState st = focus == null ? null : states.get(focus);
        return st != null && st.node instanceof VScene.TextField ? st : null;
    }

    // ---- drawing ----

    /**
     * Draws the canvas with its top-left at (x, y), {@code scale} screen pixels per canvas unit,
     * and remembers that placement for input.
     */
    public void render(class_332 g, float x, float y, float scale, double mouseX, double mouseY, float partialTick) {
        this.originX = x;
        this.originY = y;
        this.scale = scale;
        this.mouseX = interactive ? mouseX : FAR;
        this.mouseY = interactive ? mouseY : FAR;
        this.partial = partialTick;
        this.now = class_156.method_658();
        theme = VellumThemes.get(scene.theme());
        regions.clear();
        tooltip = null;
        if (alpha <= 0f) return;
        tx = 0;
        ty = 0;
        ts = 1f;
        drawAlpha = alpha;
        RenderSystem.enableBlend();
        color(g, WHITE);
        push(g, x, y, scale);
        drawList(g, scene.root(), 0, 0);
        pop(g);
        drawAlpha = 1f;
        color(g, WHITE);
    }

    private void drawList(class_332 g, List<VScene.Node> nodes, int ox, int oy) {
        for (VScene.Node n : nodes) draw(g, n, ox + n.x(), oy + n.y());
    }

    /** Draws one node with its top-left at canvas (x, y). */
    private void draw(class_332 g, VScene.Node n, int x, int y) {
        NodeState st = states.get(n.id());
        if (n instanceof VScene.Panel p) {
            int h = SceneLayout.panelHeight(p, this::richHeight);
            String variant = theme == null ? null : theme.panelVariant(p.backgroundColor());
            if (variant == null || !themedSprite(g, variant, x, y, p.w(), h)) {
                fill(g, x, y, x + p.w(), y + h, p.backgroundColor());
            }
            border(g, x, y, p.w(), h, p.borderColor());
            if (p.header() != null) {
                g.method_25294(x, y, x + p.w(), y + HEADER_H, HEADER_FILL);
                g.method_51439(font(), themed(p.header(), VellumFonts.TITLE), x + 5,
                        y + (HEADER_H - font().field_2000) / 2 + 1, WHITE, true);
            }
            // Full-height backdrops stretch with the grown panel.
            for (VScene.Node c : p.children()) {
                draw(g, SceneLayout.isBackground(p, c) ? SceneLayout.withHeight(c, h) : c, x + c.x(), y + c.y());
            }
        } else if (n instanceof VScene.Label l) {
            class_2561 text = themed(l.text(), VellumFonts.BODY);
            float s = l.scale() > 0 ? l.scale() : 1f;
            float tw = font().method_27525(text) * s;
            float ax = l.align() == VScene.Align.CENTER ? (l.w() - tw) / 2 : l.align() == VScene.Align.RIGHT ? l.w() - tw : 0;
            push(g, x + ax, y, s);
            g.method_51439(font(), text, 0, 0, l.color(), l.shadow());
            pop(g);
        } else if (n instanceof VScene.Button b) {
            boolean hot = b.enabled() && hover(x, y, b.w(), b.h());
            int fillColor = hot ? b.hoverColor() : b.backgroundColor();
            String variant = theme == null ? null : theme.buttonVariant(fillColor);
            if (variant == null || !themedSprite(g, variant, x, y, b.w(), b.h())) {
                fill(g, x, y, x + b.w(), y + b.h(), fillColor);
            }
            g.method_27534(font(), themed(b.label(), VellumFonts.BUTTON), x + b.w() / 2,
                    y + (b.h() - font().field_2000) / 2 + 1, b.textColor());
            if (!b.enabled()) {
                g.method_25294(x, y, x + b.w(), y + b.h(), DIM);
            } else {
                region(n, st, 0, x, y, b.w(), b.h());
            }
            if (hot && !b.tooltip().isEmpty()) tooltip = b.tooltip();
        } else if (n instanceof VScene.ItemSlot s) {
            box(g, x, y, s.w(), s.h());
            slot(g, s.item(), x, y, s.w(), s.h());
            if (s.clickable()) region(n, st, 0, x, y, s.w(), s.h());
        } else if (n instanceof VScene.ItemGrid gr) {
            int c = gr.cellSize(), cols = gr.columns();
            if (cols <= 0) return;
            for (int i = 0; i < cols * gr.rows(); i++) box(g, x + i % cols * c, y + i / cols * c, c, c);
            for (VScene.GridCell cell : gr.cells()) {
                slot(g, cell.item(), x + cell.index() % cols * c, y + cell.index() / cols * c, c, c);
            }
            region(n, st, -1, x, y, cols * c, gr.rows() * c);
        } else if (n instanceof VScene.Tabs t) {
            drawTabs(g, t, st, x, y);
        } else if (n instanceof VScene.Texture t) {
            class_2960 tex = VellumResources.resolveTexture(t.texture());
            if (VellumResources.isDrawable(tex)) {
                g.method_25293(tex, x, y, t.w(), t.h(), t.u(), t.v(), t.regionW(), t.regionH(), t.textureW(), t.textureH());
            }
        } else if (n instanceof VScene.Custom c) {
            if (st.widget == null) return;   // no factory for this widget id
            st.widget.render(this, g, x, y, c.w(), c.h(), lx(mouseX), ly(mouseY), partial);
            region(n, st, 0, x, y, c.w(), c.h());
        } else if (n instanceof VScene.TextField f) {
            drawField(g, f, st, x, y);
        } else if (n instanceof VScene.NineSlice s) {
            class_2960 tex = VellumResources.resolveTexture(s.texture());
            if (!VellumResources.isDrawable(tex)) return;
            color(g, s.tint());
            bands(g, tex, s.textureW(), s.textureH(), s.u(), s.v(), s.spriteW(), s.spriteH(),
                    new int[][] {{s.left(), s.spriteW() - s.right()}}, new int[][] {{s.top(), s.spriteH() - s.bottom()}},
                    1f, x, y, s.w(), s.h());
            color(g, WHITE);
        } else if (n instanceof VScene.Sprite s) {
            color(g, s.tint());
            boolean drawn = themedSprite(g, s.role(), x, y, s.w(), s.h());
            color(g, WHITE);
            if (!drawn) fill(g, x, y, x + s.w(), y + s.h(), s.fallbackColor());
        } else if (n instanceof VScene.ScrollList l) {
            drawScroll(g, l, st, x, y);
        } else if (n instanceof VScene.RichText r) {
            drawRich(g, r, st, x, y);
        } else if (n instanceof VScene.Image i) {
            drawImage(g, i, x, y);
        } else if (n instanceof VScene.Indicator i) {
            int c = i.color();
            if (i.style() == IND_PULSE) {
                float k = 0.6f + 0.4f * (float) Math.sin((now - st.clock.start) / 200.0);
                c = AnimNodes.withAlpha(c, Math.round((c >>> 24) * k));
            }
            if (i.style() == IND_RING) {
                border(g, x, y, i.w(), i.h(), c);
            } else {
                // A dot: the box with its corners cut.
                fill(g, x + 1, y, x + i.w() - 1, y + i.h(), c);
                fill(g, x, y + 1, x + 1, y + i.h() - 1, c);
                fill(g, x + i.w() - 1, y + 1, x + i.w(), y + i.h() - 1, c);
            }
        } else if (n instanceof VScene.Wheel w) {
            itemTip(AnimNodes.renderWheel(g, font(), w, st.clock, x, y, lx(mouseX), ly(mouseY), interactive));
        } else if (n instanceof VScene.Reel r) {
            pushScissor(g, x, y, r.w(), r.h());
            itemTip(AnimNodes.renderReel(g, font(), r, st.clock, x, y, lx(mouseX), ly(mouseY), interactive));
            popScissor(g);
        } else if (n instanceof VScene.Sparkles s) {
            AnimNodes.renderSparkles(g, s, st.clock, x, y);
        } else if (n instanceof VScene.Stripes s) {
            AnimNodes.renderStripes(g, s, x, y);
        } else if (n instanceof VScene.SoundCue c) {
            if (!st.clock.fired && now - st.clock.start >= c.delayMs()) {
                st.clock.fired = true;
                AnimNodes.playUiSound(c.soundId(), c.volume(), c.pitch());
            }
        } else if (n instanceof VScene.WorldFx f) {
            if (!st.clock.fired && now - st.clock.start >= f.delayMs()) {
                st.clock.fired = true;
                WorldFxSpawner.spawn(f.effectId(), f.distance(), f.offsetX(), f.offsetY(), f.offsetZ());
            }
        } else if (n instanceof VScene.Animate a) {
            drawAnimate(g, a, st, x, y);
        }
    }

    private void drawTabs(class_332 g, VScene.Tabs t, NodeState st, int x, int y) {
        int count = t.tabs().size(), sel = st.tab;
        if (count == 0) return;
        int hw = t.w() / count;
        for (int i = 0; i < count; i++) {
            VScene.Tab tab = t.tabs().get(i);
            int hx = x + i * hw, labelX = hx;
            g.method_25294(hx, y, hx + hw - 1, y + TAB_H, i == sel ? TAB_ON : TAB_OFF);
            if (i == sel) g.method_25294(hx, y + TAB_H - 2, hx + hw - 1, y + TAB_H, accent());
            if (tab.iconItemType() != null && !tab.iconItemType().isEmpty()) {
                item(g, new VScene.SceneItem(tab.iconItemType(), null, List.of(), 1, 0, false, "", ""), hx + 2, y);
                labelX += 18;
            }
            g.method_27534(font(), themed(tab.label(), VellumFonts.BUTTON), (labelX + hx + hw) / 2,
                    y + (TAB_H - font().field_2000) / 2 + 1, WHITE);
            region(t, st, i, hx, y, hw, TAB_H);
        }
        // The selected tab's content sits below the header row.
        if (sel >= 0 && sel < count) drawList(g, t.tabs().get(sel).content(), x, y + TAB_H);
    }

    private void drawField(class_332 g, VScene.TextField f, NodeState st, int x, int y) {
        boolean focused = f.id().equals(focus);
        fill(g, x, y, x + f.w(), y + f.h(), f.backgroundColor());
        border(g, x, y, f.w(), f.h(), focused ? accent() : f.borderColor());
        int textY = y + (f.h() - font().field_2000) / 2 + 1;
        // The text slides left so the caret stays inside the box.
        int caretX = font().method_1727(st.value.substring(0, Math.min(st.caret, st.value.length())));
        int left = x + 4 - Math.max(0, caretX - (f.w() - 10));
        pushScissor(g, x + 1, y, f.w() - 2, f.h());
        if (!st.value.isEmpty()) {
            g.method_51433(font(), st.value, left, textY, f.textColor(), false);
        } else if (f.placeholder() != null) {
            g.method_51439(font(), f.placeholder(), x + 4, textY, PLACEHOLDER, false);
        }
        if (focused) g.method_25294(left + caretX, textY - 1, left + caretX + 1, textY + font().field_2000, f.textColor());
        popScissor(g);
        if (f.enabled()) region(f, st, 0, x, y, f.w(), f.h());
    }

    private void drawScroll(class_332 g, VScene.ScrollList l, NodeState st, int x, int y) {
        int content = 0;
        for (VScene.Node c : l.children()) content += height(c) + l.gap();
        content = Math.max(0, content - l.gap());
        st.max = Math.max(0, content - l.h());
        st.scroll = st.pin ? st.max : Math.max(0, Math.min(st.scroll, st.max));
        // A ScrollEnd pins once; a stickToBottom list stays pinned until scrolled up.
        if (!l.stickToBottom()) st.pin = false;
        // Registered before the rows, so the rows sit above it for clicks.
        region(l, st, 0, x, y, l.w(), l.h());
        pushScissor(g, x, y, l.w(), l.h());
        int cy = y - st.scroll;
        for (VScene.Node c : l.children()) {
            draw(g, c, x + c.x(), cy);
            cy += height(c) + l.gap();
        }
        popScissor(g);
        if (st.max > 0) {
            int bar = Math.max(8, l.h() * l.h() / content);
            int by = y + (l.h() - bar) * st.scroll / st.max;
            g.method_25294(x + l.w() - 2, by, x + l.w(), by + bar, accent());
        }
    }

    private void drawRich(class_332 g, VScene.RichText r, NodeState st, int x, int y) {
        int line = lineH();
        // Typewriter: that many characters a second since the node appeared.
        long shown = r.typewriterCps() > 0 ? (now - st.clock.start) * r.typewriterCps() / 1000 : Long.MAX_VALUE;
        push(g, x, y, scaleOf(r));
        for (Piece p : layout(r)) {
            if (shown <= 0) break;
            VScene.Segment seg = r.segments().get(p.seg());
            class_2561 c = shown >= p.text().length() ? p.comp() : piece(p.text().substring(0, (int) shown), seg.style());
            shown -= p.text().length();
            int py = p.line() * line;
            if (seg.kind() == VellumProtocol.SEG_CODE) g.method_25294(p.x() - 1, py - 1, p.x() + p.w() + 1, py + line - 1, CODE_BG);
            g.method_51439(font(), c, p.x(), py, seg.color() != 0 ? seg.color() : r.defaultColor(), r.shadow());
            if (seg.kind() == VellumProtocol.SEG_COMMAND || seg.kind() == VellumProtocol.SEG_URL) {
                region(r, st, p.seg(), p.x(), py, p.w(), line);
            }
        }
        pop(g);
    }

    private void drawImage(class_332 g, VScene.Image i, int x, int y) {
        VellumResources.Loaded img = VellumResources.get(i.resource());
        if (img == null) return;   // not loaded yet
        int dx = x, dy = y, dw = i.w(), dh = i.h(), u = 0, v = 0, rw = img.width(), rh = img.height();
        if (i.fit() == FIT_CONTAIN) {
            float s = Math.min((float) dw / rw, (float) dh / rh);
            dw = Math.round(rw * s);
            dh = Math.round(rh * s);
            dx += (i.w() - dw) / 2;
            dy += (i.h() - dh) / 2;
        } else if (i.fit() == FIT_COVER) {
            // Crop the source to the box's aspect, centred.
            float s = Math.max((float) dw / rw, (float) dh / rh);
            rw = Math.round(dw / s);
            rh = Math.round(dh / s);
            u = (img.width() - rw) / 2;
            v = (img.height() - rh) / 2;
        }
        color(g, i.tint());
        g.method_25293(img.texture(), dx, dy, dw, dh, u, v, rw, rh, img.width(), img.height());
        color(g, WHITE);
    }

    private void drawAnimate(class_332 g, VScene.Animate a, NodeState st, int x, int y) {
        AnimMath.Frame f = AnimMath.frame(a, now - st.clock.start);
        if (f.hidden() || f.alpha() <= 0f) return;
        float cx = x + a.w() / 2f, cy = y + a.h() / 2f;
        // Offset and scale about the node's centre, as one local translate-then-scale.
        float[] t = AnimMath.compose(1f, 0f, 0f, f, cx, cy);
        push(g, t[1], t[2], t[0]);
        if (f.rotDeg() != 0f) {
            class_4587 pose = g.method_51448();
            pose.method_46416(cx, cy, 0);
            pose.method_22907(new Quaternionf().rotationZ((float) Math.toRadians(f.rotDeg())));
            pose.method_46416(-cx, -cy, 0);
        }
        if (f.alpha() < 1f) {
            drawAlpha *= f.alpha();
            color(g, WHITE);
        }
        drawList(g, a.children(), x, y);
        if (f.flash() > 0f) AnimNodes.renderFlash(g, x, y, x + a.w(), y + a.h(), f.flash(), WHITE);
        pop(g);
        if (f.alpha() < 1f) color(g, WHITE);
    }

    private static void box(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, SLOT_EDGE);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, SLOT_FILL);
    }

    /** An item with its count centred in a slot; hover lights the slot and shows the tooltip. */
    private void slot(class_332 g, VScene.SceneItem it, int x, int y, int w, int h) {
        item(g, it, x + (w - 16) / 2, y + (h - 16) / 2);
        if (hover(x, y, w, h)) {
            g.method_25294(x, y, x + w, y + h, HOVER);
            itemTip(it);
        }
    }

    private void item(class_332 g, VScene.SceneItem it, int x, int y) {
        class_1799 stack = stacks.computeIfAbsent(it, SceneView::buildStack);
        if (stack.method_7960()) return;
        g.method_51427(stack, x, y);
        g.method_51431(font(), stack, x, y);
    }

    private void itemTip(VScene.SceneItem it) {
        if (it == null) return;
        List<class_2561> lines = new ArrayList<>();
        if (it.name() != null && !it.name().getString().isEmpty()) lines.add(it.name());
        lines.addAll(it.lore());
        if (!lines.isEmpty()) tooltip = lines;
    }

    /** Draws the theme's sprite for {@code role}; false when there is none to draw. */
    private boolean themedSprite(class_332 g, String role, int x, int y, int w, int h) {
        VellumTheme.SpriteDef d = theme == null ? null : theme.sprite(role);
        if (d == null || !VellumResources.isDrawable(d.texture())) return false;
        bands(g, d.texture(), d.texW(), d.texH(), d.u(), d.v(), d.w(), d.h(), d.stretchX(), d.stretchY(), d.scale(), x, y, w, h);
        return true;
    }

    /** A sheet cell drawn band by band: fixed bands keep their size, stretch bands fill the rest. */
    private static void bands(class_332 g, class_2960 tex, int texW, int texH, int u, int v, int sw, int sh,
                              int[][] sx, int[][] sy, float s, int x, int y, int w, int h) {
        List<int[]> rows = VellumTheme.SpriteDef.layout(sh, sy, h, s);
        for (int[] c : VellumTheme.SpriteDef.layout(sw, sx, w, s)) {
            for (int[] r : rows) {
                if (c[3] > 0 && r[3] > 0) {
                    g.method_25293(tex, x + c[2], y + r[2], c[3], r[3], u + c[0], v + r[0], c[1], r[1], texW, texH);
                }
            }
        }
    }

    private static void fill(class_332 g, int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 != 0) g.method_25294(x1, y1, x2, y2, color);
    }

    private static void border(class_332 g, int x, int y, int w, int h, int color) {
        fill(g, x, y, x + w, y + 1, color);
        fill(g, x, y + h - 1, x + w, y + h, color);
        fill(g, x, y + 1, x + 1, y + h - 1, color);
        fill(g, x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Tints what follows (textures and sprites) by an ARGB colour, times the view's alpha. */
    private void color(class_332 g, int argb) {
        // Batched text and items are flushed first so they keep the colour they were drawn with.
        g.method_51452();
        RenderSystem.setShaderColor(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f, (argb >>> 24) / 255f * drawAlpha);
    }

    private int accent() {
        return theme == null ? ACCENT : theme.color("accent", ACCENT);
    }

    /** A label, button or header text in the theme's font for its role, or the UI font. */
    private class_2561 themed(class_2561 t, class_2960 role) {
        if (theme == null) return VellumFonts.ui(t);
        if (theme.uppercase()) t = VellumFonts.retext(t, t.getString().toUpperCase(Locale.ROOT));
        class_2960 font = theme.fontFor(role);
        if (font == null) return VellumFonts.ui(t);
        class_5250 c = t.method_27661();
        c.method_10862(c.method_10866().method_27704(font));
        return c;
    }

    /** One rich-text word with the segment's style bits, in the body font. */
    private class_2561 piece(String s, int style) {
        class_2960 font = theme == null ? null : theme.fontFor(VellumFonts.BODY);
        boolean bold = (style & VellumProtocol.STYLE_BOLD) != 0;
        // Unthemed bold comes from the UI_BOLD font, as VellumFonts.ui does.
        return class_2561.method_43470(s).method_10862(class_2583.field_24360
                .method_27704(font != null ? font : bold ? VellumFonts.UI_BOLD : VellumFonts.UI)
                .method_10982(bold && font != null)
                .method_10978((style & VellumProtocol.STYLE_ITALIC) != 0)
                .method_30938((style & VellumProtocol.STYLE_UNDERLINE) != 0));
    }

    /** Word-wraps a rich text to its width; a newline starts a new line. */
    private List<Piece> layout(VScene.RichText r) {
        int maxW = (int) (r.w() / scaleOf(r)), x = 0, line = 0;
        List<Piece> out = new ArrayList<>();
        for (int i = 0; i < r.segments().size(); i++) {
            VScene.Segment seg = r.segments().get(i);
            String t = seg.text();
            for (int start = 0, end; start < t.length(); start = end) {
                if (t.charAt(start) == '\n') {
                    line++;
                    x = 0;
                    end = start + 1;
                    continue;
                }
                // A word and the spaces after it.
                end = start;
                while (end < t.length() && t.charAt(end) != ' ' && t.charAt(end) != '\n') end++;
                while (end < t.length() && t.charAt(end) == ' ') end++;
                class_2561 c = piece(t.substring(start, end), seg.style());
                int w = font().method_27525(c);
                if (x > 0 && x + w > maxW) {
                    line++;
                    x = 0;
                }
                out.add(new Piece(i, t.substring(start, end), c, x, line, w));
                x += w;
            }
        }
        return out;
    }

    private int richHeight(VScene.RichText r) {
        int lines = 0;
        for (Piece p : layout(r)) lines = Math.max(lines, p.line() + 1);
        return (int) Math.ceil(lines * lineH() * scaleOf(r));
    }

    /** The height a node takes in a scroll list: wrapped text and grown panels count as drawn. */
    private int height(VScene.Node n) {
        if (n instanceof VScene.RichText r) return richHeight(r);
        return n instanceof VScene.Panel p ? SceneLayout.panelHeight(p, this::richHeight) : n.h();
    }

    private static float scaleOf(VScene.RichText r) {
        return r.scale() > 0 ? r.scale() : 1f;
    }

    private int lineH() {
        return font().field_2000 + 1;
    }

    /** Moves the canvas origin by (dx, dy) and scales it, on the pose and on the tracked transform. */
    private void push(class_332 g, float dx, float dy, float s) {
        saved.push(new float[] {tx, ty, ts, drawAlpha});
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(dx, dy, 0);
        pose.method_22905(s, s, 1f);
        tx += dx * ts;
        ty += dy * ts;
        ts *= s;
    }

    private void pop(class_332 g) {
        g.method_51448().method_22909();
        float[] t = saved.pop();
        tx = t[0];
        ty = t[1];
        ts = t[2];
        drawAlpha = t[3];
    }

    /** The mouse in the current canvas-local coordinates. */
    private float lx(double sx) {
        return AnimMath.inverse((float) sx, 0, tx, ts);
    }

    private float ly(double sy) {
        return AnimMath.inverse((float) sy, 0, ty, ts);
    }

    private boolean hover(int x, int y, int w, int h) {
        float mx = lx(mouseX), my = ly(mouseY);
        return mx >= x && mx < x + w && my >= y && my < y + h && inClip(clips.peek(), mouseX, mouseY);
    }

    private static boolean inClip(float[] c, double sx, double sy) {
        return c == null || (sx >= c[0] && sx < c[2] && sy >= c[1] && sy < c[3]);
    }

    private void region(VScene.Node n, NodeState st, int index, int x, int y, int w, int h) {
        if (interactive) regions.add(new Region(n, st, index, x, y, w, h, tx, ty, ts, clips.peek()));
    }

    // ---- input ----

    /** The topmost input region under the screen point, or null. */
    private Region hit(double mx, double my) {
        for (int i = regions.size() - 1; i >= 0; i--) {
            if (regions.get(i).contains(mx, my)) return regions.get(i);
        }
        return null;
    }

    private static int cellAt(Region r, VScene.ItemGrid g, double mx, double my) {
        int col = (int) Math.floor((r.lx(mx) - r.x()) / g.cellSize());
        int row = (int) Math.floor((r.ly(my) - r.y()) / g.cellSize());
        return col >= 0 && row >= 0 && col < g.columns() && row < g.rows() ? row * g.columns() + col : -1;
    }

    private static boolean clickable(VScene.ItemGrid g, int index) {
        for (VScene.GridCell c : g.cells()) if (c.index() == index && c.clickable()) return true;
        return false;
    }

    /** A press: widgets first, then buttons, slots, grid cells, tabs, fields and links. */
    public boolean mouseClicked(double mx, double my, int button) {
        Region r = interactive ? hit(mx, my) : null;
        VScene.Node n = r == null ? null : r.node();
        if (!(n instanceof VScene.TextField)) focus = null;
        if (n == null) return false;
        int mods = modifiers();
        if (n instanceof VScene.Custom) {
            if (!r.state().widget.mouseClicked(this, r.lx(mx), r.ly(my), button, mods)) return false;
            captured = r;
        } else if (n instanceof VScene.Button) {
            if ("close".equals(n.id()) && closeHandler != null) closeHandler.run();
            else send(VellumPackets.actionClick(sessionId(), n.id(), button, mods));
        } else if (n instanceof VScene.ItemSlot) {
            send(VellumPackets.actionClick(sessionId(), n.id(), button, mods));
        } else if (n instanceof VScene.ItemGrid g) {
            // Sent on release, as a click or, released on another cell, a drag.
            int i = cellAt(r, g, mx, my);
            if (!clickable(g, i)) return false;
            pressed = r;
            pressIndex = i;
            pressButton = button;
        } else if (n instanceof VScene.Tabs) {
            r.state().tab = r.index();
            send(VellumPackets.actionTabSelect(sessionId(), n.id(), r.index(), mods));
        } else if (n instanceof VScene.TextField) {
            focus = n.id();
            r.state().caret = r.state().value.length();
        } else if (n instanceof VScene.RichText t) {
            link(t.segments().get(r.index()));
        } else {
            return false;   // a scroll list only takes the wheel
        }
        return true;
    }

    private static void link(VScene.Segment s) {
        class_310 mc = class_310.method_1551();
        if (s.kind() == VellumProtocol.SEG_URL) {
            class_407.method_49623(mc.field_1755, s.text());
        } else if (mc.method_1562() != null) {
            String cmd = s.text().strip();
            mc.method_1562().method_45730(cmd.startsWith("/") ? cmd.substring(1) : cmd);
        }
    }

    /** A drag goes to the widget that took the press; a grid press swallows it. */
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (captured != null) {
            return captured.state().widget.mouseDragged(this, captured.lx(mx), captured.ly(my), button, modifiers());
        }
        return pressed != null;
    }

    /** Ends a widget press, or resolves a grid press into a cell click or a drag. */
    public boolean mouseReleased(double mx, double my, int button) {
        if (captured != null) {
            Region r = captured;
            captured = null;
            return r.state().widget.mouseReleased(this, r.lx(mx), r.ly(my), button, modifiers());
        }
        if (pressed == null) return false;
        Region r = pressed;
        pressed = null;
        VScene.ItemGrid g = (VScene.ItemGrid) r.node();
        int end = r.contains(mx, my) ? cellAt(r, g, mx, my) : -1;
        if (end == pressIndex) {
            send(VellumPackets.actionGridClick(sessionId(), g.id(), end, pressButton, modifiers()));
        } else if (end >= 0) {
            send(VellumPackets.actionDrag(sessionId(), g.id(), pressIndex, end, pressButton, modifiers()));
        }
        return true;
    }

    /** The wheel goes to the topmost widget that takes it, else the topmost scroll list. */
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!interactive) return false;
        for (int i = regions.size() - 1; i >= 0; i--) {
            Region r = regions.get(i);
            if (!r.contains(mx, my)) continue;
            if (r.node() instanceof VScene.Custom
                    && r.state().widget.mouseScrolled(this, r.lx(mx), r.ly(my), scrollX, scrollY)) {
                return true;
            }
            if (r.node() instanceof VScene.ScrollList l) {
                NodeState st = r.state();
                st.scroll = Math.max(0, Math.min(st.max, st.scroll - (int) Math.round(scrollY * SCROLL_STEP)));
                st.pin = l.stickToBottom() && st.scroll >= st.max;
                return true;
            }
        }
        return false;
    }

    /** Types into the focused field, up to its maxLength (0 or less: no limit). */
    public boolean charTyped(char chr, int modifiers) {
        NodeState st = focused();
        if (st == null || chr < ' ' || chr == 127) return false;
        int max = ((VScene.TextField) st.node).maxLength();
        if (max <= 0 || st.value.length() < max) {
            st.value = st.value.substring(0, st.caret) + chr + st.value.substring(st.caret);
            st.caret++;
        }
        return true;
    }

    /** Editing keys of the focused field; Enter submits when the field asks for it. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        NodeState st = focused();
        if (st == null) return false;
        String v = st.value;
        int c = st.caret;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (c > 0) {
                    st.value = v.substring(0, c - 1) + v.substring(c);
                    st.caret = c - 1;
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (c < v.length()) st.value = v.substring(0, c) + v.substring(c + 1);
            }
            case GLFW.GLFW_KEY_LEFT -> st.caret = Math.max(0, c - 1);
            case GLFW.GLFW_KEY_RIGHT -> st.caret = Math.min(v.length(), c + 1);
            case GLFW.GLFW_KEY_HOME -> st.caret = 0;
            case GLFW.GLFW_KEY_END -> st.caret = v.length();
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                VScene.TextField f = (VScene.TextField) st.node;
                // GLFW's shift, control and alt bits are the protocol's MOD_* bits.
                if (f.submitOnEnter()) submit(f, st, modifiers & 7);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Sends the field's value, clears it if asked, and echoes it into its scroll list. */
    private void submit(VScene.TextField f, NodeState st, int mods) {
        String v = st.value;
        send(VellumPackets.actionText(sessionId(), f.id(), v, mods));
        if (f.clearOnSubmit()) {
            st.value = "";
            st.caret = 0;
        }
        if (f.echoListId().isEmpty() || !(ScenePatcher.find(scene.root(), f.echoListId()) instanceof VScene.ScrollList l)) {
            return;
        }
        int n = ++echoCount;
        List<VScene.Node> rows = !f.echoTemplate().isEmpty() ? ScenePatcher.instantiateEcho(f.echoTemplate(), v, n)
                : List.of(new VScene.RichText("", 0, 0, l.w(), lineH(),
                        List.of(new VScene.Segment(VellumProtocol.SEG_TEXT, f.echoPrefix() + v, f.echoColor(), 0)),
                        f.echoColor(), false, 1f, 0));
        scene = ScenePatcher.apply(scene, new VPatch.Append(l.id(), rows));
        sync();
    }

    private static void send(VellumC2SPayload payload) {
        VellumNet.send(payload);
    }

    // ---- VellumWidgetHost ----

    @Override
    public class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /** The {@code VellumProtocol.MOD_*} bits of the modifier keys held now. */
    @Override
    public int modifiers() {
        return (class_437.method_25442() ? VellumProtocol.MOD_SHIFT : 0)
                | (class_437.method_25441() ? VellumProtocol.MOD_CTRL : 0)
                | (class_437.method_25443() ? VellumProtocol.MOD_ALT : 0);
    }

    /** Sends {@code actionClick} with (button, modifiers) in that order. */
    @Override
    public void sendClick(String nodeId, int button, int modifiers) {
        send(VellumPackets.actionClick(sessionId(), nodeId, button, modifiers));
    }

    /** Sends {@code actionGridClick} with (index, button, modifiers) in that order. */
    @Override
    public void sendGridClick(String nodeId, int index, int button, int modifiers) {
        send(VellumPackets.actionGridClick(sessionId(), nodeId, index, button, modifiers));
    }

    /** Sends {@code actionDrag} with (start, end, button, modifiers) in that order. */
    @Override
    public void sendDrag(String nodeId, int startIndex, int endIndex, int button, int modifiers) {
        send(VellumPackets.actionDrag(sessionId(), nodeId, startIndex, endIndex, button, modifiers));
    }

    /** Sends {@code actionText} with the value and the modifiers. */
    @Override
    public void sendText(String nodeId, String value, int modifiers) {
        send(VellumPackets.actionText(sessionId(), nodeId, value, modifiers));
    }

    @Override
    public void tooltip(List<class_2561> lines) {
        tooltip = lines;
    }

    /** Clips to a canvas rect, mapped to the screen and kept inside any outer clip. */
    @Override
    public void pushScissor(class_332 g, int x, int y, int w, int h) {
        float[] c = {tx + x * ts, ty + y * ts, tx + (x + w) * ts, ty + (y + h) * ts};
        float[] top = clips.peek();
        if (top != null) {
            c = new float[] {Math.max(c[0], top[0]), Math.max(c[1], top[1]), Math.min(c[2], top[2]), Math.min(c[3], top[3])};
        }
        c[2] = Math.max(c[0], c[2]);
        c[3] = Math.max(c[1], c[3]);
        clips.push(c);
        g.method_44379((int) Math.floor(c[0]), (int) Math.floor(c[1]), (int) Math.ceil(c[2]), (int) Math.ceil(c[3]));
    }

    @Override
    public void popScissor(class_332 g) {
        clips.pop();
        g.method_44380();
    }

    /** Hands the renderer the rect in screen coordinates, with the canvas transform undone. */
    @Override
    public void renderInWindowSpace(class_332 g, int x, int y, int w, int h, WindowSpaceRender renderer) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22905(1f / ts, 1f / ts, 1f);
        pose.method_46416(-tx, -ty, 0);
        renderer.render(Math.round(tx + x * ts), Math.round(ty + y * ts), Math.round(w * ts), Math.round(h * ts));
        pose.method_22909();
    }

    @Override
    public float canvasScale() {
        return scale;
    }

    // ---- items ----

    /**
     * The stack for a scene item, as the slot menu builds it, plus a player head carrying
     * {@code skullTexture} and the {@code components} list read through the game's item parser
     * (a list that fails to parse is ignored).
     */
    public static class_1799 buildStack(VScene.SceneItem data) {
        boolean skull = !data.skullTexture().isEmpty();
        String type = skull ? "minecraft:player_head" : data.itemType();
        class_1799 stack = MenuSnapshotScreen.buildStack(new SlotData(0, type, data.name(), data.lore(),
                data.quantity(), data.customModelData(), data.glow(), false));
        String comps = data.components().strip();
        // The brackets come off so the head's profile can join the list.
        if (comps.startsWith("[") && comps.endsWith("]")) comps = comps.substring(1, comps.length() - 1);
        String profile = skull ? "minecraft:profile={properties:[{name:\"textures\",value:\"" + data.skullTexture() + "\"}]}" : "";
        class_9326 changes = parsed(type, profile.isEmpty() || comps.isEmpty() ? profile + comps : profile + "," + comps);
        if (changes == null && skull) changes = parsed(type, profile);
        if (changes != null) stack.method_59692(changes);
        return stack;
    }

    /** The components of {@code type[comps]} through the item parser, or null when empty, unparsable or offline. */
    private static class_9326 parsed(String type, String comps) {
        if (comps.isEmpty()) return null;
        try {
            return new class_2291(class_310.method_1551().method_1562().method_29091())
                    .method_9789(new StringReader(type + "[" + comps + "]")).comp_2439();
        } catch (Exception e) {
            return null;
        }
    }
}
