package com.sytalin.vellum.client.scene.widget;

import com.sytalin.vellum.client.scene.VScene;
import com.sytalin.vellum.client.scene.VellumWidget;
import com.sytalin.vellum.client.scene.VellumWidgetHost;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_746;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws the live local player into its window for {@code rankedpvp:player}.
 *
 * <p>Data blob (format 1): {@code byte version · long uuidMost · long
 * uuidLeast · utf8 kit}. The uuid is the player whose skin renders — a
 * mismatch with the local player draws nothing (one logged warning).
 * {@code kit} is a cosmetic tag that Vellum reads and ignores.
 *
 * <p>Rendering uses {@link class_490#method_2486}, the inventory player
 * preview, inside the widget's own window.
 */
public final class PlayerSkinWidget implements VellumWidget {

    public static final String WIDGET_ID = "rankedpvp:player";

    private static final int FORMAT_VERSION = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger("VellumPlayerWidget");

    private UUID uuid;
    /**
     * Guards a single log line for the widget's lifetime, shared by every outcome. Whichever
     * happens first is the only one logged, and update does not reset it.
     */
    private boolean loggedOutcome;

    public PlayerSkinWidget(VScene.Custom node) {
        decode(node);
    }

    @Override
    public void update(VScene.Custom node) {
        decode(node);
    }

    private void decode(VScene.Custom node) {
        // Cleared first so that an empty, other-version or broken blob leaves no uuid from the
        // previous data.
        uuid = null;
        byte[] data = node.data();
        if (data == null || data.length == 0) return;
        class_2540 buf = new class_2540(Unpooled.wrappedBuffer(data));
        try {
            int version = buf.readUnsignedByte();
            // An unknown version leaves uuid null, which skips the match check below and draws the
            // local player.
            if (version != FORMAT_VERSION) return;
            long most = buf.readLong();
            long least = buf.readLong();
            // The uuid is set before the kit is read, so a truncated kit makes the catch drop it
            // again.
            this.uuid = new UUID(most, least);
            buf.method_19772(); // kit tag — read but ignored here
        } catch (Exception e) {
            this.uuid = null;
        }
    }

    @Override
    public void render(VellumWidgetHost host, class_332 g, int x, int y, int w, int h,
                       double mouseX, double mouseY, float partialTick) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            if (!loggedOutcome) {
                loggedOutcome = true;
                LOGGER.warn("Vellum player widget: no local player");
            }
            return;
        }
        // A null uuid skips this check entirely.
        if (uuid != null && !uuid.equals(player.method_5667())) {
            if (!loggedOutcome) {
                loggedOutcome = true;
                LOGGER.warn("Vellum player widget: packed uuid {} != local {}",
                        uuid, player.method_5667());
            }
            return;
        }
        try {
            host.renderInWindowSpace(g, x, y, w, h, (wx, wy, ww, wh) -> {
                float cx = wx + ww / 2f;
                float cy = wy + wh / 2f;
                // Half the window height, capped at the width, and never below 10. For example, a
                // 100x80 window gives min(40, 100) = 40.
                int size = Math.max(10, Math.round(Math.min(wh * 0.5f, ww)));
                // the "mouse" sits at the window center, so the player faces straight ahead
                class_490.method_2486(g, wx, wy, wx + ww, wy + wh, size, 0f, cx, cy, player);
            });
            if (!loggedOutcome) {
                loggedOutcome = true;
                LOGGER.info("Vellum player widget: rendered local player");
            }
        } catch (Throwable t) {
            if (!loggedOutcome) {
                loggedOutcome = true;
                LOGGER.warn("Vellum player widget render failed", t);
            }
        }
    }
}
