// Stand-in for Minecraft's DebugHud (intermediary class_340): whether the F3 screen shows.
package net.minecraft;

public class class_340 {
    /** Whether the debug screen is shown (host). */
    public boolean shown;

    public boolean method_53536() {
        return shown;
    }
}
