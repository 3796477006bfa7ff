// Stand-in for Minecraft's ChatScreen (intermediary class_408): open chat; the world stays visible behind it.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String text) {
        super(class_2561.method_43471("chat_screen.title"));
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}
}
