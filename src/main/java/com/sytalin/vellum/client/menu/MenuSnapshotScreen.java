/*
 * Shows a 9-column grid of item slots built entirely from server-sent SlotData, inside a drawn
 * card with a title header. The constructor fills the parallel stacks and slotData arrays, and
 * later frames update them in place through applySlot and applyTitle. leftPos and topPos are set
 * in method_25426 and shared by drawing and slotAt, so drawing and hit-testing agree. Clicks
 * become click packets tagged with the session id, and closing sends a closed packet unless
 * markServerClosed ran first.
 */
package com.sytalin.vellum.client.menu;

import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * A GUI drawn entirely from server-provided slot data. Slot clicks are turned into packets for the server, and closing
 * the screen tells the server unless the server closed it itself.
 */
public final class MenuSnapshotScreen extends class_437 {
    /**
     * SLOT is the 18-pixel pitch between slot origins: a 16-pixel slot plus a 2-pixel gap.
     */
    private static final int SLOT = 18, PAD = 8, HEADER_H = 22, CORNER = 3;
    // Card colours.
    private static final int SHADOW      = 0x55000000;
    private static final int PANEL_LINE  = 0xFF000000;
    private static final int PANEL_FILL  = 0xFF18181E;
    private static final int PANEL_EDGE  = 0xFF34343F;
    private static final int HEADER_FILL = 0xFF24242E;
    private static final int ACCENT      = 0xFF3FB950;
    private static final int SLOT_FILL   = 0xFF0E0E12;
    private static final int SLOT_EDGE   = 0xFF2C2C36;
    private static final int SLOT_HOVER  = 0x40FFFFFF;
    private static final int TITLE_COLOR = 0xFFF0F0F5;

    private final long sessionId;
    private final int rows;
    private class_2561 currentTitle;
    private final class_1799[] stacks;
    private final SlotData[] slotData; // parallel to stacks; null where a slot is empty/unknown

    private int leftPos, topPos;
    /**
     * Set by markServerClosed so that method_25419 skips the closed packet.
     */
    private boolean serverClosed;

    public MenuSnapshotScreen(MenuSnapshot snapshot) {
        super(snapshot.title());
        this.sessionId = snapshot.sessionId();
        this.currentTitle = snapshot.title();
        // Zero or negative rows are clamped to 1, giving a 9-slot grid.
        this.rows = Math.max(1, snapshot.rows());
        int size = rows * 9;
        this.stacks = new class_1799[size];
        this.slotData = new SlotData[size];
        // Slots the snapshot omits keep this value, so the draw loop never meets null.
        for (int i = 0; i < size; i++) stacks[i] = class_1799.field_8037;
        // Slots go through applySlot, so out-of-range indexes are dropped and for a duplicate
        // index the last entry wins.
        for (SlotData slot : snapshot.slots()) applySlot(slot);
    }

    public long sessionId() { return sessionId; }

    @Override
    protected void method_25426() {
        // Example with 3 rows: the grid is 9*18-2 = 160 by 3*18-2 = 52, with the trailing gap
        // trimmed. The panel is 176 by 22+52+8 = 82 and is centred in field_22789 by field_22790.
        int gridVisW = 9 * SLOT - 2, gridVisH = rows * SLOT - 2;
        int panelW = gridVisW + PAD * 2, panelH = HEADER_H + gridVisH + PAD;
        int panelX = (this.field_22789 - panelW) / 2, panelY = (this.field_22790 - panelH) / 2;
        this.leftPos = panelX + PAD;
        this.topPos = panelY + HEADER_H;
    }

    public void applySlot(SlotData slot) {
        int index = slot.slot();
        if (index < 0 || index >= stacks.length) return;
        // Both arrays change together, so the tooltip (read from slotData) matches the drawn
        // stack.
        slotData[index] = slot;
        stacks[index] = buildStack(slot);
    }

    public void applyTitle(class_2561 title) {
        this.currentTitle = title;
    }

    public void markServerClosed() {
        this.serverClosed = true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);

        int gridVisW = 9 * SLOT - 2, gridVisH = rows * SLOT - 2;
        int x1 = leftPos - PAD, y1 = topPos - HEADER_H;
        int x2 = leftPos + gridVisW + PAD, y2 = topPos + gridVisH + PAD;
        drawPanel(graphics, x1, y1, x2, y2);

        int hovered = slotAt(mouseX, mouseY);
        for (int i = 0; i < stacks.length; i++) {
            int col = i % 9, row = i / 9;
            int x = leftPos + col * SLOT, y = topPos + row * SLOT;
            drawSlot(graphics, x, y, i == hovered);
            class_1799 stack = stacks[i];
            if (!stack.method_7960()) {
                graphics.method_51427(stack, x, y);
                graphics.method_51431(field_22793, stack, x, y);
            }
        }

        renderHoverTooltip(graphics, mouseX, mouseY);
    }

    private void drawPanel(class_332 g, int x1, int y1, int x2, int y2) {
        // The shadow is the same shape shifted 2 right and 3 down. Then come a 1-pixel outline, an
        // inset fill, a gradient header, a top edge line and an accent line under the header.
        fillRounded(g, x1 + 2, y1 + 3, x2 + 2, y2 + 3, CORNER, SHADOW);
        fillRounded(g, x1, y1, x2, y2, CORNER, PANEL_LINE);
        fillRounded(g, x1 + 1, y1 + 1, x2 - 1, y2 - 1, CORNER, PANEL_FILL);
        g.method_25296(x1 + 3, y1 + 1, x2 - 3, y1 + HEADER_H, HEADER_FILL, PANEL_FILL);
        g.method_25294(x1 + 3, y1 + 1, x2 - 3, y1 + 2, PANEL_EDGE);
        g.method_25294(x1 + 3, y1 + HEADER_H, x2 - 3, y1 + HEADER_H + 1, ACCENT);
        int titleY = y1 + (HEADER_H - field_22793.field_2000) / 2 + 1;
        g.method_51439(field_22793, currentTitle, x1 + PAD, titleY, TITLE_COLOR, true);
    }

    private void drawSlot(class_332 g, int x, int y, boolean hovered) {
        fillRounded(g, x, y, x + 16, y + 16, 1, SLOT_EDGE);
        fillRounded(g, x + 1, y + 1, x + 15, y + 15, 1, SLOT_FILL);
        if (hovered) g.method_25294(x, y, x + 16, y + 16, SLOT_HOVER);
    }

    // Fills the rectangle minus its r-by-r corners, giving a cut-corner look.
    private static void fillRounded(class_332 g, int x1, int y1, int x2, int y2, int r, int color) {
        if (x2 <= x1 || y2 <= y1) return;
        if (r <= 0) {
            g.method_25294(x1, y1, x2, y2, color);
            return;
        }
        // The centre band spans the full height, and the side bands lose r at the top and bottom,
        // which leaves the corners empty.
        g.method_25294(x1 + r, y1, x2 - r, y2, color);
        g.method_25294(x1, y1 + r, x1 + r, y2 - r, color);
        g.method_25294(x2 - r, y1 + r, x2, y2 - r, color);
    }

    private void renderHoverTooltip(class_332 graphics, int mouseX, int mouseY) {
        int index = slotAt(mouseX, mouseY);
        if (index < 0) return;
        SlotData data = slotData[index];
        // A slot that applySlot never set has null here and shows no tooltip.
        if (data == null) return;
        List<class_2561> lines = new ArrayList<>();
        // A blank name is skipped, so a slot with only lore shows just the lore, and a slot with
        // neither shows nothing.
        if (data.name() != null && !data.name().getString().isEmpty()) lines.add(data.name());
        lines.addAll(data.lore());
        if (lines.isEmpty()) return;
        graphics.method_51434(field_22793, lines, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int index = slotAt((int) mouseX, (int) mouseY);
        if (index >= 0) {
            // Button 1 maps to right and 2 to middle. Every other value, including 0 and extra
            // buttons, maps to left.
            int mapped = switch (button) { case 1 -> VellumProtocol.BUTTON_RIGHT; case 2 -> VellumProtocol.BUTTON_MIDDLE; default -> VellumProtocol.BUTTON_LEFT; };
            boolean shift = method_25442();
            // This is sent for any grid slot, even one without SlotData, and the event is
            // consumed.
            VellumNet.send(VellumPackets.click(sessionId, index, mapped, shift));
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private int slotAt(int mouseX, int mouseY) {
        // Example: relX 40 and relY 20 give col 2 and row 1 with offsets 4 and 2, so the index is
        // 11. relX 34 has offset 16, which falls in the gap and returns -1.
        int relX = mouseX - leftPos, relY = mouseY - topPos;
        if (relX < 0 || relY < 0) return -1;
        int col = relX / SLOT, row = relY / SLOT;
        if (col >= 9 || row >= rows) return -1;
        if (relX % SLOT >= 16 || relY % SLOT >= 16) return -1;
        return row * 9 + col;
    }

    @Override
    public void method_25419() {
        // VellumMenuManager.closeFromServer calls markServerClosed before clearing the screen, so
        // a close started by the server is not echoed back.
        if (!serverClosed) VellumNet.send(VellumPackets.closed(sessionId));
        super.method_25419();
    }

    public boolean method_25421() {
        return false;
    }

    public static class_1799 buildStack(SlotData data) {
        // An id that fails to parse falls back to class_1802.field_20391. A parsed id missing from
        // the registry falls back to class_1802.field_8077.
        class_2960 id = class_2960.method_12829(data.itemType());
        class_1792 item = id == null ? class_1802.field_20391
                : class_7923.field_41178.method_17966(id).orElse(class_1802.field_8077);
        // A zero or negative quantity still yields a one-item stack.
        class_1799 stack = new class_1799(item, Math.max(1, data.quantity()));
        // Components are set only when present: a non-blank name, non-empty lore (copied into a
        // new list), and custom model data above zero.
        if (data.name() != null && !data.name().getString().isEmpty()) {
            stack.method_57379(class_9334.field_49631, data.name());
        }
        if (!data.lore().isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(new ArrayList<>(data.lore())));
        }
        if (data.customModelData() > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(data.customModelData()));
        }
        if (data.glow()) {
            // Force the enchantment glint on.
            stack.method_57379(class_9334.field_49641, true);
        }
        return stack;
    }
}
