package com.sytalin.vellum.client.menu;

import com.sytalin.vellum.client.scene.VPatch;
import com.sytalin.vellum.client.scene.VScene;
import com.sytalin.vellum.client.scene.VellumSceneScreen;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Client-side open-menu state. Only one Vellum menu, either a slot menu or a scene, is tracked at a time.
 */
public final class VellumMenuManager {
    private MenuSnapshotScreen current;
    private VellumSceneScreen currentScene;

    public void open(MenuSnapshot snapshot) {
        MenuSnapshotScreen screen = new MenuSnapshotScreen(snapshot);
        this.current = screen;
        this.currentScene = null;
        class_310.method_1551().method_1507(screen);
    }

    /** Open a scene menu. */
    public void openScene(VScene scene) {
        VellumSceneScreen screen = new VellumSceneScreen(scene);
        this.currentScene = screen;
        this.current = null;
        class_310.method_1551().method_1507(screen);
    }

    /** Update the open scene with a full replace. */
    public boolean updateScene(VScene scene) {
        if (currentScene == null || currentScene.sessionId() != scene.sessionId()) return false;
        currentScene.applyScene(scene);
        return true;
    }

    /** Apply patches to the open scene, only while it is the current screen. */
    public boolean patchScene(long sessionId, List<VPatch> patches) {
        if (currentScene == null || currentScene.sessionId() != sessionId) return false;
        if (class_310.method_1551().field_1755 != currentScene) return false;
        currentScene.applyPatches(patches);
        return true;
    }

    public void updateSlot(long sessionId, SlotData slot) {
        if (current != null && current.sessionId() == sessionId) current.applySlot(slot);
    }

    public void updateTitle(long sessionId, class_2561 title) {
        if (current != null && current.sessionId() == sessionId) current.applyTitle(title);
    }

    /** The server tore the menu down: close the matching screen without echoing a close packet back. */
    public boolean closeFromServer(long sessionId) {
        boolean matched = false;
        if (current != null && current.sessionId() == sessionId) {
            current.markServerClosed();
            current = null;
            class_310.method_1551().method_1507(null);
            matched = true;
        }
        if (currentScene != null && currentScene.sessionId() == sessionId) {
            currentScene.markServerClosed();
            currentScene = null;
            class_310.method_1551().method_1507(null);
            matched = true;
        }
        return matched;
    }

    /** Drop tracked menu state without touching any open screen. */
    public void reset() {
        current = null;
        currentScene = null;
    }
}
