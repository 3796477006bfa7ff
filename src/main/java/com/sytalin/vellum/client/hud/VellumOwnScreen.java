package com.sytalin.vellum.client.hud;

/**
 * Marker for Vellum's own {@link net.minecraft.class_437} screens. These do
 * not count as an open screen for the HUD widgets' "hide while a screen is
 * open" visibility flag.
 */
public interface VellumOwnScreen {
}
