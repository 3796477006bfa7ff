// Stand-in for Minecraft's InGameHud (intermediary class_329): its boss bar overlay and chat.
package net.minecraft;

public class class_329 {
    private final class_337 bossOverlay = new class_337();
    private final class_338 chat = new class_338();

    public class_337 method_1740() {
        return bossOverlay;
    }

    public class_338 method_1743() {
        return chat;
    }
}
