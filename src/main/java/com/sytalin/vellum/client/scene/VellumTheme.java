package com.sytalin.vellum.client.scene;

import com.sytalin.vellum.client.res.VellumResources;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * A sprite theme: spritesheet cells (9-sliced panels, button faces and the
 * like), a color palette, color-to-variant lookups and optional fonts.
 *
 * <p>{@code vellum_themes/<name>.json}:
 * <pre>{@code
 * {
 *   "uppercase": true,            // optional flag
 *   "font": "ns:font_id",         // optional default font
 *   "role_fonts": { "ns:role": "ns:font_id" },
 *   "sprites": {                  // atlas definitions + 9-slice geometry
 *     "panel": {
 *       "texture": "minecraft:textures/gui/demo_background.png",
 *       "size": [248, 166],       // full sheet size
 *       "uv":   [0, 0, 248, 166], // cell within the sheet
 *       "slice": [4, 4, 4, 4]     // corners L,T,R,B -> stretch_x/stretch_y derived
 *     },
 *     // or explicit stretch bands instead of "slice":
 *     // "tile": { ..., "stretch_x": [[45, 177]], "stretch_y": [[25, 105]] },
 *     // or a per-sprite scale (at least 0.1):
 *     // "knob": { ..., "scale": 0.75 },
 *   },
 *   "alias": { "menu_background": "panel" },    // role -> sprite
 *   "colors": { "bg": "#373737", "accent": "#55ffff" },
 *   "button_variants": { "#373737": "button_square" }, // base fill -> sprite role
 *   "panel_variants": { "#373737": "menu_background" } // background ARGB -> sprite role
 * }
 * }</pre>
 */
public record VellumTheme(
    String id,
    Map<String, SpriteDef> sprites,
    Map<String, Integer> colors,
    Map<Integer, String> buttonVariants,
    Map<Integer, String> panelVariants,
    // Optional default font id; null when the theme declares none.
    class_2960 font,
    // Role id -> font id; an unmapped role falls back to `font`.
    Map<class_2960, class_2960> roleFonts,
    boolean uppercase) {

    /** The font mapped for {@code requested}, or the theme's default font. */
    public class_2960 fontFor(class_2960 requested) {
        // A null request goes straight to the default, and the result is null when the theme
        // declares no font.
        class_2960 mapped = requested == null ? null : roleFonts.get(requested);
        return mapped != null ? mapped : font;
    }

    /**
     * One atlas region with its stretchable spans. {@code scale} divides the
     * destination size of the fixed (non-stretch) bands; stretch bands take
     * what remains.
     */
    public record SpriteDef(
        class_2960 texture,
        int texW, int texH,      // full sheet size
        int u, int v,            // cell offset within the sheet
        int w, int h,            // cell size
        int[][] stretchX,        // stretchable x-spans, sorted by start
        int[][] stretchY,
        float scale) {

        /**
         * The band plan for one axis: each entry is
         * {@code {srcPos, srcLen, destPos, destLen}}. Fixed bands get
         * {@code srcLen / scale}, stretch bands share the remaining space in
         * proportion to their source length. When there is no stretch band or
         * no room left, the fixed bands are scaled to fill {@code dest} alone.
         */
        public static List<int[]> layout(int srcLen, int[][] stretch, int dest, float scale) {
            // Full partition of [0, srcLen): alternating fixed/stretch bands.
            List<int[]> segs = new ArrayList<>(); // {srcPos, srcLen, stretch}
            // Each range is clamped into [pos, srcLen], so overlapping or out-of-range spans are
            // trimmed and never step backwards; this needs ranges sorted by start. srcLen 10 with
            // [[3,7]] gives fixed {0,3}, stretch {3,4}, fixed {7,3}.
            int pos = 0;
            for (int[] r : stretch) {
                int s = Math.max(pos, Math.min(srcLen, r[0]));
                int e = Math.max(s, Math.min(srcLen, r[1]));
                if (s > pos) {
                    segs.add(new int[]{pos, s - pos, 0});
                }
                if (e > s) {
                    segs.add(new int[]{s, e - s, 1});
                }
                pos = e;
            }
            if (pos < srcLen) {
                segs.add(new int[]{pos, srcLen - pos, 0});
            }
            float fixedDst = 0;
            int stretchSrc = 0;
            for (int[] sg : segs) {
                if (sg[2] == 0) {
                    fixedDst += sg[1] / scale;
                } else {
                    stretchSrc += sg[1];
                }
            }
            float fixedStep, step;
            // With dest 20 and scale 1, that example gives fixedDst 6, stretchSrc 4 and step 3.5,
            // so the bands land at 0+3, 3+14 and 17+3.
            if (stretchSrc > 0 && dest - fixedDst >= 0) {
                fixedStep = 1f / scale;
                step = (dest - fixedDst) / stretchSrc;
            } else {
                // The fixed bands share dest in proportion to their source length and stretch
                // bands get 0; dest 4 with fixed bands 3 and 3 gives 2 and 2. When fixedDst is 0,
                // every band gets length 0.
                fixedStep = fixedDst <= 0 ? 0 : dest / (fixedDst * scale);
                step = 0; // the fixed bands alone cover the region
            }
            // Cursor placement: round the accumulated extent (not per-band
            // lengths), so rounding cannot leave gaps or overlaps between bands.
            List<int[]> out = new ArrayList<>();
            float cursor = 0;
            int prevEnd = 0;
            for (int[] sg : segs) {
                cursor += sg[1] * (sg[2] == 0 ? fixedStep : step);
                // The last end rounds the whole extent, so the bands always tile [0, round(total)]
                // with no gap.
                int end = Math.round(cursor);
                out.add(new int[]{sg[0], sg[1], prevEnd, end - prevEnd});
                prevEnd = end;
            }
            return out;
        }
    }

    public SpriteDef sprite(String role) {
        return role == null ? null : sprites.get(role);
    }

    public int color(String key, int fallback) {
        Integer c = colors.get(key);
        return c == null ? fallback : c;
    }

    // Variant lookups match the color with full alpha; a fully transparent
    // color never gets a panel variant.
    public String panelVariant(int argb) {
        return argb >>> 24 == 0 ? null : panelVariants.get(argb | 0xFF000000);
    }

    public String buttonVariant(int argb) {
        // No alpha check here, so even a fully transparent fill matches its opaque entry.
        return buttonVariants.get(argb | 0xFF000000);
    }

    static VellumTheme parse(String id, JsonObject json) {
        Map<String, SpriteDef> sprites = new HashMap<>();
        if (json.has("sprites")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("sprites").entrySet()) {
                sprites.put(e.getKey(), parseSprite(e.getValue().getAsJsonObject()));
            }
        }
        if (json.has("alias")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("alias").entrySet()) {
                SpriteDef target = sprites.get(e.getValue().getAsString());
                // Never overrides a real sprite or an earlier alias. The target must already be in
                // the map, so an alias naming another alias resolves only if that one came
                // earlier.
                if (target != null && !sprites.containsKey(e.getKey())) {
                    sprites.put(e.getKey(), target);
                }
            }
        }
        Map<String, Integer> colors = new HashMap<>();
        if (json.has("colors")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("colors").entrySet()) {
                colors.put(e.getKey(), parseColor(e.getValue().getAsString()));
            }
        }
        Map<Integer, String> buttonVariants = new HashMap<>();
        if (json.has("button_variants")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("button_variants").entrySet()) {
                // Keys are forced to full alpha to match the lookups in buttonVariant and
                // panelVariant.
                buttonVariants.put(parseColor(e.getKey()) | 0xFF000000, e.getValue().getAsString());
            }
        }
        Map<Integer, String> panelVariants = new HashMap<>();
        if (json.has("panel_variants")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("panel_variants").entrySet()) {
                panelVariants.put(parseColor(e.getKey()) | 0xFF000000, e.getValue().getAsString());
            }
        }
        class_2960 font = json.has("font")
            ? class_2960.method_60654(json.get("font").getAsString()) : null;
        boolean uppercase = json.has("uppercase") && json.get("uppercase").getAsBoolean();
        Map<class_2960, class_2960> roleFonts = new HashMap<>();
        if (json.has("role_fonts")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("role_fonts").entrySet()) {
                roleFonts.put(class_2960.method_60654(e.getKey()),
                    class_2960.method_60654(e.getValue().getAsString()));
            }
        }
        // The record's maps are immutable copies.
        return new VellumTheme(id, Map.copyOf(sprites), Map.copyOf(colors), Map.copyOf(buttonVariants), Map.copyOf(panelVariants),
            font, Map.copyOf(roleFonts), uppercase);
    }

    private static SpriteDef parseSprite(JsonObject o) {
        String texStr = o.get("texture").getAsString();
        class_2960 tex = VellumResources.isServerRef(texStr)
            ? VellumResources.textureIdFor(texStr)
            : class_2960.method_60654(texStr);
        JsonArray size = o.getAsJsonArray("size");
        int texW = size.get(0).getAsInt();
        int texH = size.get(1).getAsInt();
        int u = 0, v = 0, w = texW, h = texH;
        if (o.has("uv")) {
            JsonArray uv = o.getAsJsonArray("uv");
            u = uv.get(0).getAsInt();
            v = uv.get(1).getAsInt();
            w = uv.get(2).getAsInt();
            h = uv.get(3).getAsInt();
        }
        int[][] sx, sy;
        if (o.has("slice")) {
            JsonArray s = o.getAsJsonArray("slice"); // L, T, R, B
            // Corners become one stretch span per axis; w 248 with slice [4,4,4,4] gives stretch_x
            // [[4, 244]].
            sx = new int[][]{{s.get(0).getAsInt(), w - s.get(2).getAsInt()}};
            sy = new int[][]{{s.get(1).getAsInt(), h - s.get(3).getAsInt()}};
        } else {
            // With neither slice nor stretch bands, the whole cell stretches.
            sx = o.has("stretch_x") ? ranges(o.getAsJsonArray("stretch_x")) : new int[][]{{0, w}};
            sy = o.has("stretch_y") ? ranges(o.getAsJsonArray("stretch_y")) : new int[][]{{0, h}};
        }
        // Zero or negative scales clamp to 0.1, which keeps srcLen / scale in layout finite.
        float scale = o.has("scale") ? Math.max(0.1f, o.get("scale").getAsFloat()) : 1f;
        return new SpriteDef(tex, texW, texH, u, v, w, h, sx, sy, scale);
    }

    private static int[][] ranges(JsonArray arr) {
        int[][] out = new int[arr.size()][];
        for (int i = 0; i < arr.size(); i++) {
            JsonArray r = arr.get(i).getAsJsonArray();
            out[i] = new int[]{r.get(0).getAsInt(), r.get(1).getAsInt()};
        }
        // layout walks ranges in start order and relies on this sort.
        Arrays.sort(out, (a, b) -> Integer.compare(a[0], b[0]));
        return out;
    }

    /** Hex color with optional '#'; six digits or fewer get opaque alpha. */
    static int parseColor(String hex) {
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        // Parsed as a long so eight-digit values above 0x7FFFFFFF fit before the cast. "#373737"
        // gives 0xFF373737, while "80000000" keeps alpha 0x80. Bad hex throws
        // NumberFormatException out of parse.
        long v = Long.parseLong(h, 16);
        if (h.length() <= 6) {
            v |= 0xFF000000L;
        }
        return (int) v;
    }
}
