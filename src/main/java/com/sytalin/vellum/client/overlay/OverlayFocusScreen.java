package com.sytalin.vellum.client.overlay;

import com.sytalin.vellum.client.hud.VellumOwnScreen;
import com.sytalin.vellum.client.keys.VellumKeySlots;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The screen hosting a modal overlay, giving it mouse and keyboard input.
 *
 * The hosted overlay is drawn at its resolved position; the screen implements
 * {@link VellumOwnScreen}, draws no background, does not pause the game and
 * does not close itself on Escape (Escape is handled by the overlay instead).
 */
public final class OverlayFocusScreen extends class_437 implements VellumOwnScreen {

    private final VellumOverlays manager;
    private final VellumOverlays.Overlay overlay;
    // Record of an in-progress drag. Only meaningful between press and release.
    private boolean dragging;
    /**
     * Offset from the pane's top-left to the cursor at press. For example, a pane at x=100 grabbed
     * at x=130 gives grabDX=30; moving the mouse to x=200 places the pane at 170.
     */
    private int grabDX, grabDY;
    // After an entry key focuses a text field, swallow that key's char so the
    // trigger (e.g. "/") isn't typed into the field.
    private boolean swallowChar;

    OverlayFocusScreen(VellumOverlays manager, VellumOverlays.Overlay overlay) {
        super(overlay.def().scene().title());
        this.manager = manager;
        this.overlay = overlay;
    }

    VellumOverlays.Overlay overlay() { return overlay; }

    @Override
    protected void method_25426() {
        // The overlay holds focus while this screen is up, as long as it is open.
        overlay.focused = overlay.open;
        super.method_25426();
    }

    // No dim/vanilla background: the scene is the whole surface.
    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // If the overlay was closed elsewhere, leave this screen instead of drawing a closed pane.
        if (!overlay.open) { field_22787.method_1507(null); return; }
        overlay.view().render(g, manager.x(overlay, field_22789), manager.y(overlay, field_22790),
                VellumOverlays.SCALE, mouseX, mouseY, partialTick);
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Deferred hover tooltip from the focused overlay.
        List<class_2561> tip = overlay.view().hoverTooltip();
        if (tip != null && !tip.isEmpty()) {
            g.method_51434(field_22793, tip, mouseX, mouseY);
        }
    }

    private void close() {
        manager.close(overlay.def().id());
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The click is always consumed, even outside the pane. A click that lands on another open
        // overlay leaves this one open.
        if (!overlay.view().contains(mouseX, mouseY)) {
            // Click-away closes only when it isn't on another open overlay.
            if (manager.at(mouseX, mouseY) == null) close();
            return true;
        }
        // On the drag handle (and not on an interactive widget): left drags,
        // right resets the saved position.
        if (manager.onHandle(overlay, mouseX, mouseY, field_22789, field_22790)
                && !overlay.view().isInteractiveAt(mouseX, mouseY)) {
            if (button == 0) {
                dragging = true;
                // The grab offset is taken from the current resolved position, so the pane doesn't
                // jump to the cursor.
                grabDX = (int) mouseX - manager.x(overlay, field_22789);
                grabDY = (int) mouseY - manager.y(overlay, field_22790);
                return true;
            }
            if (button == 1) { manager.resetPosition(overlay); return true; }
        }
        // The pane eats the click; everything else goes to the SceneView so
        // focusables/scrollables still work.
        overlay.view().mouseClicked(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            manager.dragTo(overlay, (int) mouseX - grabDX, (int) mouseY - grabDY, field_22789, field_22790);
            return true;
        }
        return overlay.view().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The drag is committed on release only. Moves before that only update the temporary drag
        // position.
        if (dragging) { dragging = false; manager.commitDrag(overlay, field_22789, field_22790); return true; }
        return overlay.view().mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return overlay.view().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Eats exactly one char event, then normal typing resumes.
        if (swallowChar) { swallowChar = false; return true; }
        return overlay.view().charTyped(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Reset on every key press, so a flag left from an earlier key can't swallow an unrelated
        // char.
        swallowChar = false;
        boolean typing = overlay.view().hasFocusedField();

        // Escape is always consumed. Without closeOnEscape it only unfocuses a field, and outside
        // a field it does nothing.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (overlay.def().closeOnEscape()) close();
            else if (typing) overlay.view().clearFocus(); // escape unfocuses inside a field
            return true;
        }

        // Typing: route into the field; fall back to super for unhandled keys.
        if (typing) {
            if (overlay.view().keyPressed(keyCode, scanCode, modifiers)) return true;
            return super.method_25404(keyCode, scanCode, modifiers);
        }

        // Overlay's own bound key toggles it closed.
        if (VellumKeySlots.matchesOverlayToggle(overlay.def().id(), keyCode, scanCode)) {
            close();
            return true;
        }

        // Entry keys: not typing → focus the first field.
        if (isFocusKey(keyCode, scanCode)) {
            overlay.view().focusFirstField();
            // If this key types a char (e.g. "/") into the now-focused field,
            // swallow the paired charTyped. ENTER has no char.
            swallowChar = overlay.view().hasFocusedField()
                    && keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                    && keyCode != org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private boolean isFocusKey(int keyCode, int scanCode) {
        // Enter, keypad Enter, "/", "T", plus two key mappings held in field_1690.
        return keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER
                || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_SLASH
                || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_T
                || field_22787.field_1690.field_1890.method_1417(keyCode, scanCode)
                || field_22787.field_1690.field_1845.method_1417(keyCode, scanCode);
    }

    @Override
    public boolean method_25422() {
        return false; // Escape is handled in method_25404
    }

    @Override
    public void method_25432() {
        // Drop a mid-flight drag and tell the manager the overlay lost its
        // screen, however the screen was closed.
        dragging = false;
        // Runs however the screen goes away, so focused and dragPos are always cleared.
        manager.onFocusScreenRemoved(overlay);
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        // Does not pause the game.
        return false;
    }
}
