// Stand-in for Minecraft's KeybindsScreen (intermediary class_6599): the Controls screen's list of key mappings
// (class_459).
package net.minecraft;

public class class_6599 extends class_437 {
    public class_6599(class_437 parent, class_315 options) {
        super(class_2561.method_43471("controls.keybinds.title"));
    }

    @Override
    protected void method_25426() {
        method_37063(new class_459(this, field_22787));
    }
}
