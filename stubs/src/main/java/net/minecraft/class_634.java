// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the connection's registries, and the chat
// commands sent on it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    private final class_5455.class_6890 registries = new class_5455.class_6890() {};
    /** Each command sent, without its slash (host). */
    public final List<String> commands = new ArrayList<>();

    public class_5455.class_6890 method_29091() {
        return registries;
    }

    public void method_45730(String command) {
        commands.add(command);
    }
}
