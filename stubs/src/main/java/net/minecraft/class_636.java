// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the game mode.
package net.minecraft;

public class class_636 {
    /** survival, creative, adventure or spectator (host). */
    public String gameMode = "survival";

    /** Survival and adventure show health and hunger above the hotbar. */
    public boolean method_2908() {
        return gameMode.equals("survival") || gameMode.equals("adventure");
    }
}
