package com.sytalin.vellum.client.scene;

import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Thin screen hosting a {@link SceneView}; forwards input and emits the close packet. */
public final class VellumSceneScreen extends class_437 {

    /** Upper bound for the canvas scale of an unthemed popup scene: never stretched past 1:1. */
    private static final float MAX_CANVAS_SCALE = 1.0f;

    private final long sessionId;
    private final SceneView view;
    private class_2561 sceneTitle;
    /**
     * Doubles as the "close already sent" flag: whichever of method_25419 or method_25432 runs
     * first sets it before sending, so one screen sends at most one closed packet.
     */
    private boolean serverClosed;

    public VellumSceneScreen(VScene scene) {
        super(scene.title());
        this.sessionId = scene.sessionId();
        this.sceneTitle = scene.title();
        this.view = new SceneView(scene);
        // Lets the view close this screen.
        view.setCloseHandler(this::method_25419);
    }

    @Override
    public class_2561 method_25440() {
        // A scene without a title falls back to the title passed to super at construction.
        return sceneTitle != null ? sceneTitle : super.method_25440();
    }

    /** Swaps in a full-scene state (no animation). */
    public void applyScene(VScene newScene) {
        if (newScene == null) {
            return;
        }
        // Only the title and view state change; sessionId stays the one from construction, so a
        // later close packet still names the original session.
        this.sceneTitle = newScene.title();
        view.setScene(newScene);
    }

    /** Applies state patches to the view. */
    public void applyPatches(List<VPatch> patches) {
        view.applyPatches(patches);
    }

    public long sessionId() {
        return sessionId;
    }

    /** Marks the session closed by the server so the screen does not echo a close. */
    public void markServerClosed() {
        serverClosed = true;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // No default background.
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        VScene scene = view.scene();
        int backdrop = scene.backdrop();
        // An alpha byte of zero skips the fill entirely, so 0x00FFFFFF draws nothing while
        // 0x80000000 draws a semi-transparent black.
        if ((backdrop >>> 24) != 0) {
            graphics.method_25294(0, 0, this.field_22789, this.field_22790, backdrop);
        }
        // Clamped to at least 1 so the fit divisions below never divide by zero.
        int cw = Math.max(1, scene.canvasWidth());
        int ch = Math.max(1, scene.canvasHeight());
        if (scene.fullscreen()) {
            // A fullscreen scene takes its transform from the viewport instead of
            // the fit used by fixed-size popups.
            float[] t = SceneLayout.fullscreenTransform(this.field_22789, this.field_22790, cw, ch);
            renderView(graphics, t[0], t[1], t[2], mouseX, mouseY, partialTick);
            return;
        }
        // Fit with a 5% margin, then capped at 1:1; a 480x270 screen and a 400x200 canvas give
        // min(1.2, 1.35) * 0.95 = 1.14, capped to 1.0.
        float fit = Math.min((float) this.field_22789 / cw, (float) this.field_22790 / ch) * 0.95f;
        float scale = Math.min(fit, MAX_CANVAS_SCALE);
        // A themed scene with its own font snaps to a whole number of device
        // pixels per canvas unit, so its glyphs are not resampled by a
        // fractional scale.
        var theme = VellumThemes.get(scene.theme());
        if (theme != null && theme.font() != null) {
            // The themed scale uses a 0.9 margin and is not capped by MAX_CANVAS_SCALE; with a
            // 480x270 screen, a 400x200 canvas and a GUI scale of 2: floor(1.08 * 2) = 2 device
            // pixels, so the scale is 1.0.
            double gui = class_310.method_1551().method_22683().method_4495();
            int devicePixels = (int) Math.floor(Math.min((float) this.field_22789 / cw,
                (float) this.field_22790 / ch) * 0.9f * gui);
            scale = (float) (Math.max(1, devicePixels) / gui);
        }
        // Fallback so a degenerate screen size never yields a zero or negative scale.
        if (scale <= 0f) {
            scale = 1f;
        }
        // Centers the scaled canvas; the origin goes negative when the scaled canvas is larger
        // than the screen.
        float originX = (this.field_22789 - cw * scale) / 2f;
        float originY = (this.field_22790 - ch * scale) / 2f;
        renderView(graphics, originX, originY, scale, mouseX, mouseY, partialTick);
    }

    /** Renders the scene at a resolved {@code (originX, originY, scale)} transform and draws the hover tooltip. */
    private void renderView(class_332 graphics, float originX, float originY, float scale, int mouseX, int mouseY, float partialTick) {
        view.render(graphics, originX, originY, scale, mouseX, mouseY, partialTick);
        // Runs after the scene so the screen's own drawing sits above it, and before the tooltip
        // so the tooltip stays on top.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        List<class_2561> tip = view.hoverTooltip();
        if (tip != null && !tip.isEmpty()) {
            graphics.method_51434(this.field_22793, tip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return view.mouseClicked(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return view.mouseDragged(mouseX, mouseY, button, dragX, dragY)
            || super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return view.mouseReleased(mouseX, mouseY, button) || super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return view.mouseScrolled(mouseX, mouseY, scrollX, scrollY) || super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return view.charTyped(chr, modifiers)
            || super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC releases a focused field back to the scene before it closes.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && view.hasFocusedField()) {
            view.clearFocus();
            return true;
        }
        return view.keyPressed(keyCode, scanCode, modifiers)
            || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        if (!serverClosed) {
            serverClosed = true;
            VellumNet.send(VellumPackets.closed(sessionId));
        }
        super.method_25419();
    }

    @Override
    public void method_25432() {
        if (!serverClosed) {
            serverClosed = true;
            VellumNet.send(VellumPackets.closed(sessionId));
        }
        super.method_25432();
    }

    public boolean method_25421() {
        return false;
    }
}
