// Stand-in for Minecraft's Screen (intermediary class_437): init, render of its background and child widgets, input
// to its children, Escape closing when allowed; closing returns to no screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    private static final class_2960 MENU_BACKGROUND = class_2960.method_60654("textures/gui/menu_background.png");
    private static final class_2960 INWORLD_BACKGROUND =
            class_2960.method_60654("textures/gui/inworld_menu_background.png");
    /** GLFW modifier bits held now: 1 shift, 2 control, 4 alt (host). */
    public static int modifiers;

    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Clears the children, takes the size, then runs method_25426. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        for (class_339 c : children) c.method_25394(g, mouseX, mouseY, delta);
    }

    /** The game's darkening texture over the whole screen. */
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25290(field_22787.field_1687 == null ? MENU_BACKGROUND : INWORLD_BACKGROUND, 0, 0, 0, 0,
                field_22789, field_22790, 32, 32);
    }

    public void method_25393() {}

    public void method_16014(double mouseX, double mouseY) {}

    /** The first child that takes the click gets the focus. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 c : children) {
            if (c.method_25402(mouseX, mouseY, button)) {
                focused = c;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Escape closes when method_25422 allows; other keys go to the focused child. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {}

    public boolean method_25421() {
        return true;
    }

    public static boolean method_25442() {
        return (modifiers & 1) != 0;
    }

    public static boolean method_25441() {
        return (modifiers & 2) != 0;
    }

    public static boolean method_25443() {
        return (modifiers & 4) != 0;
    }
}
