/*
 * Font identifiers in the "vellum" namespace, plus helpers that move a class_2561 onto UI or
 * UI_BOLD. They leave alone any text that already names a font other than class_2583.field_24359.
 * The flag read by method_10984 picks UI_BOLD over UI. When a copy is restyled, that flag is
 * cleared so the look comes from the font. retext applies the same choice to new text while
 * keeping the original styling decision.
 */
package com.sytalin.vellum.client.scene;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class VellumFonts {
    private VellumFonts() {}

    public static final class_2960 UI = class_2960.method_60655("vellum", "ui");
    public static final class_2960 UI_BOLD = class_2960.method_60655("vellum", "ui_bold");
    public static final class_2960 TITLE = class_2960.method_60655("vellum", "title");
    public static final class_2960 BUTTON = class_2960.method_60655("vellum", "button");
    public static final class_2960 CTA = class_2960.method_60655("vellum", "cta");
    public static final class_2960 CTA_ALT = class_2960.method_60655("vellum", "cta_alt");
    public static final class_2960 BODY = class_2960.method_60655("vellum", "body");
    public static final class_2960 NUMBERS = class_2960.method_60655("vellum", "numbers");

    /**
     * Null gives null. Text with its own font comes back untouched. Otherwise the method_27661
     * copy is restyled, so the caller's instance is never modified.
     */
    public static class_2561 ui(class_2561 c) {
        if (c == null) {
            return null;
        }
        class_2583 s = c.method_10866();
        class_2960 existing = s.method_27708();
        if (existing != null && !existing.equals(class_2583.field_24359)) {
            return c;
        }
        boolean bold = s.method_10984();
        class_5250 copy = c.method_27661();
        class_2583 restyled = copy.method_10866().method_27704(bold ? UI_BOLD : UI);
        if (bold) {
            restyled = restyled.method_10982(false);
        }
        copy.method_10862(restyled);
        return copy;
    }

    public static class_2561 ui(String text, boolean bold) {
        return class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27704(bold ? UI_BOLD : UI));
    }

    public static boolean isBold(class_2561 c) {
        return c != null && c.method_10866().method_10984();
    }

    /**
     * A null original gives plain UI text. An original with its own font passes its whole style to
     * the new text. Otherwise only the method_10984 flag carries over, and it picks UI or UI_BOLD.
     */
    public static class_2561 retext(class_2561 original, String newText) {
        if (original == null) {
            return ui(newText, false);
        }
        class_2583 s = original.method_10866();
        class_2960 existing = s.method_27708();
        if (existing != null && !existing.equals(class_2583.field_24359)) {
            return class_2561.method_43470(newText).method_10862(s);
        }
        return ui(newText, s.method_10984());
    }
}
