// Stand-in for Minecraft's ClientBossBar (intermediary class_345): one boss bar.
package net.minecraft;

public class class_345 {
}
