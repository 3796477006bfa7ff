// Stand-in for Minecraft's DrawContext (intermediary class_332): draws nothing; each draw call becomes one line of
// drawLog(), positions in screen coordinates after the pose, colours as #aarrggbb:
//   fill x1 y1 x2 y2 #c | gradient x1 y1 x2 y2 #top #bottom | sprite ns:path x1 y1 x2 y2
//   text x y #c "string"[ shadow][ font=ns:path][ bold][ italic][ underline]  (style of the first non-empty piece)
//   item x y ns:id xCount[ glint][ skin=<head texture>] | texture ns:path x1 y1 x2 y2 u v regionW regionH texW texH
//   tooltip x y "line" | "line" | scissor x1 y1 x2 y2 (the clip after a push or pop; not posed) | scissor off
//   tris n x1 y1 x2 y2 (a triangle batch and its bounds) | color r g b a (shader colour) | entity x1 y1 x2 y2 size uuid
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    private static class_332 current;

    private final class_4587 pose = new class_4587();
    private final List<String> log = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client) {
        current = this;
    }

    /** The lines drawn so far (host). */
    public List<String> drawLog() {
        return log;
    }

    /** Adds a line to the log of the most recently created graphics (stand-in helper for batches and RenderSystem). */
    public static void record(String line) {
        if (current != null) current.log.add(line);
    }

    public class_4587 method_51448() {
        return pose;
    }

    public void method_51452() {}

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        log.add("fill " + box(x1, y1, x2, y2) + " " + hex(color));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        log.add("gradient " + box(x1, y1, x2, y2) + " " + hex(top) + " " + hex(bottom));
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return method_51439(font, class_2561.method_43470(text), x, y, color, shadow);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        StringBuilder s = new StringBuilder();
        class_2583[] first = {null};
        text.visit((style, piece) -> {
            if (first[0] == null && !piece.isEmpty()) first[0] = style;
            s.append(piece);
        }, class_2583.field_24360);
        class_2583 style = first[0] != null ? first[0] : text.method_10866();
        int argb = style.color != null ? color & 0xFF000000 | style.color : color;
        // As the game's text renderer: an alpha below 4 draws opaque.
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        log.add("text " + xy(x, y) + " " + hex(argb) + " \"" + s + "\"" + (shadow ? " shadow" : "")
                + (style.font != null && !style.font.equals(class_2583.field_24359) ? " font=" + style.font : "")
                + (style.bold == Boolean.TRUE ? " bold" : "") + (style.italic == Boolean.TRUE ? " italic" : "")
                + (style.underlined == Boolean.TRUE ? " underline" : ""));
        return x + font.method_1727(s.toString());
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_27525(text) / 2, y, color, true);
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        StringBuilder s = new StringBuilder("tooltip " + xy(x, y));
        for (int i = 0; i < lines.size(); i++) {
            s.append(i == 0 ? " \"" : " | \"").append(lines.get(i).getString()).append('"');
        }
        log.add(s.toString());
    }

    public void method_51427(class_1799 stack, int x, int y) {
        log.add("item " + xy(x, y) + " " + stack.item.id + " x" + stack.count
                + (Boolean.TRUE.equals(stack.components.get(class_9334.field_49641)) ? " glint" : "")
                + (stack.components.containsKey(class_9334.PROFILE_TEXTURES)
                ? " skin=" + stack.components.get(class_9334.PROFILE_TEXTURES) : ""));
    }

    /** The count in the slot's corner when it is not 1, as the game draws it. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack.count != 1) {
            String n = String.valueOf(stack.count);
            method_51433(font, n, x + 17 - font.method_1727(n), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void method_25293(class_2960 id, int x, int y, int w, int h, float u, float v, int regionW, int regionH,
                             int texW, int texH) {
        log.add("texture " + id + " " + box(x, y, x + w, y + h) + " " + num(u) + " " + num(v) + " " + regionW + " "
                + regionH + " " + texW + " " + texH);
    }

    public void method_25290(class_2960 id, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        method_25293(id, x, y, w, h, u, v, w, h, texW, texH);
    }

    public void method_52706(class_2960 sprite, int x, int y, int w, int h) {
        log.add("sprite " + sprite + " " + box(x, y, x + w, y + h));
    }

    /** Clips to the rect within the clip already in force; as in 1.21.1 the pose does not apply. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] top = scissors.peek();
        scissors.push(top == null ? new int[] {x1, y1, x2, y2} : new int[] {Math.max(x1, top[0]),
                Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])});
        logScissor();
    }

    public void method_44380() {
        scissors.pop();
        logScissor();
    }

    private void logScissor() {
        int[] r = scissors.peek();
        log.add(r == null ? "scissor off" : "scissor " + r[0] + " " + r[1] + " " + r[2] + " " + r[3]);
    }

    void add(String line) {
        log.add(line);
    }

    private int[] at(float x, float y) {
        Vector3f v = pose.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    private String xy(float x, float y) {
        int[] p = at(x, y);
        return p[0] + " " + p[1];
    }

    String box(float x1, float y1, float x2, float y2) {
        return xy(x1, y1) + " " + xy(x2, y2);
    }

    private static String hex(int argb) {
        return String.format("#%08x", argb);
    }

    private static String num(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }
}
