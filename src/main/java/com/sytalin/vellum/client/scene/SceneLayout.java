package com.sytalin.vellum.client.scene;

import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Layout helpers for scenes: the auto-grow sizing of a panel ({@link #panelHeight}) and the
 * fit-to-contain transform for fullscreen scenes ({@link #fullscreenTransform}). Pure functions on
 * the scene records.
 *
 * <p>A panel's height follows its content. A backdrop element (a Sprite, NineSlice or Image spanning
 * the panel's full height from the top) stretches to the panel and therefore never drives the height.
 */
public final class SceneLayout {
    private SceneLayout() {}

    /**
     * A panel's auto-grown height: the smallest height that contains every content child (all
     * children except backdrops, see {@link #isBackground}), plus breathing room equal to the first
     * content child's top offset. Never shorter than the declared height; a panel with no children
     * or only backdrops keeps its declared height. {@code richHeight} resolves a
     * {@link VScene.RichText}'s wrapped height.
     */
    public static int panelHeight(VScene.Panel p,
                                  ToIntFunction<VScene.RichText> richHeight) {
        List<VScene.Node> children = p.children();
        if (children.isEmpty()) return p.h();
        // pad comes from the first content child in list order, not the topmost, and is floored at
        // 0. The value -1 marks that no content has been seen yet.
        int bottom = 0, pad = -1;
        for (VScene.Node c : children) {
            if (isBackground(p, c)) continue;   // a stretchy fill fits the panel — never the height
            if (pad < 0) pad = Math.max(0, c.y());
            int ch = (c instanceof VScene.RichText rt) ? richHeight.applyAsInt(rt) : c.h();
            // Example: children at y=8 h=20 and y=40 h=30 give bottom 70 and pad 8, so the height
            // is 78 unless the declared height is larger.
            bottom = Math.max(bottom, c.y() + ch);
        }
        if (pad < 0) return p.h();   // no content (only backdrops) → keep the declared size
        return Math.max(p.h(), bottom + pad);
    }

    /** A backdrop spanning the panel's full height — a NINE-SLICE/SPRITE/IMAGE (the one that stretches). */
    public static boolean isBackground(VScene.Panel p, VScene.Node c) {
        // A backdrop must match the declared height exactly. Its x and width are ignored.
        return c.y() == 0 && c.h() == p.h()
                && (c instanceof VScene.Sprite || c instanceof VScene.NineSlice || c instanceof VScene.Image);
    }

    /** The element re-spanned to {@code h} (backdrops re-stretch to the resized panel). */
    public static VScene.Node withHeight(VScene.Node c, int h) {
        if (c.h() == h) return c;
        if (c instanceof VScene.Sprite s)
            return new VScene.Sprite(s.id(), s.x(), s.y(), s.w(), h, s.role(), s.tint(), s.fallbackColor());
        if (c instanceof VScene.NineSlice s)
            return new VScene.NineSlice(s.id(), s.x(), s.y(), s.w(), h, s.texture(), s.u(), s.v(),
                    s.spriteW(), s.spriteH(), s.left(), s.top(), s.right(), s.bottom(), s.textureW(), s.textureH(), s.tint());
        if (c instanceof VScene.Image i)
            return new VScene.Image(i.id(), i.x(), i.y(), i.w(), h, i.resource(), i.tint(), i.fit());
        // Other node types are returned unchanged.
        return c;
    }

    /**
     * Fullscreen view-port transform — {@code {tx, ty, s}} mapping a virtual (cw×ch) scene
     * fit-to-contain into a real (screenW×screenH) screen, centred. An invalid scale falls back to 1;
     * at scale 1 the offsets are snapped to whole pixels.
     */
    public static float[] fullscreenTransform(int screenW, int screenH, int cw, int ch) {
        // Example: a 640×360 scene on a 1280×1024 screen gives s=2, ox=0 and oy=152. A zero cw or
        // ch makes s infinite or NaN, which falls back to 1.
        float s = Math.min((float) screenW / cw, (float) screenH / ch);
        if (s <= 0f || Float.isNaN(s) || Float.isInfinite(s)) s = 1f;
        float ox = (screenW - cw * s) / 2f;
        float oy = (screenH - ch * s) / 2f;
        if (s == 1f) { ox = (float) Math.floor(ox); oy = (float) Math.floor(oy); }   // snap to whole pixels at 1:1
        // A scene larger than the screen at the fallback scale would give negative offsets, so
        // they are clamped to 0.
        return new float[] { Math.max(0f, ox), Math.max(0f, oy), s };
    }
}
