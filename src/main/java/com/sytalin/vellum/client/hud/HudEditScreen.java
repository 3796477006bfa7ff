package com.sytalin.vellum.client.hud;

import com.sytalin.vellum.client.net.V8Message;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The HUD editor: renders every registered HUD widget with outlines, drags
 * them by their boxes, toggles hidden on right-click, resets the widget under
 * the cursor on R or middle-click, and scroll steps its opacity. Position,
 * hidden, and opacity edits become {@code hud_override} updates sent to the
 * server.
 * <p>
 * The backdrop is only a light translucent dim, so the game stays visible
 * behind the editor.
 */
public final class HudEditScreen extends class_437 implements VellumOwnScreen {
	private static final int OUTLINE = 0xFFFFD34D;       // hovered widget
	private static final int OUTLINE_IDLE = 0x80FFFFFF;
	private static final int OUTLINE_HIDDEN = 0x80FF5050;
	private static final float OPACITY_STEP = 0.1f;
	private static final float MIN_OPACITY = 0.1f; // floor for edited and previewed opacity

	private final VellumHud hud;
	private final VellumViewport viewport;
	private VellumHud.Widget dragging;
	private int grabDX;
	private int grabDY;
	private boolean moved;

	public HudEditScreen(VellumHud hud, VellumViewport viewport) {
		super(class_2561.method_43471("vellum.hud_edit.title"));
		this.hud = hud;
		this.viewport = viewport;
	}

	@Override
	protected void method_25426() {
		int bw = 90;
		int y = field_22790 - 28;
		method_37063(class_4185.method_46430(class_2561.method_43471("vellum.hud_edit.reset_all"),
				b -> resetAll()).method_46434(field_22789 / 2 - bw - 4, y, bw, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"),
				b -> method_25419()).method_46434(field_22789 / 2 + 4, y, bw, 20).method_46431());
		// Forces a fresh layout when the editor opens, so every widget starts at its resolved
		// position.
		hud.markDirty();
	}

	private void resetAll() {
		for (VellumHud.Widget w : hud.widgets()) {
			// only widgets that actually carry an override get a reset
			if (hud.override(w.def().id()) != null) {
				hud.resetOverride(w.def().id());
			}
		}
	}

	@Override
	public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
		// light translucent dim: the world stays visible behind the editor
		g.method_25294(0, 0, field_22789, field_22790, 0x40000000);
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
		// Skipped mid-drag: a re-layout would overwrite the dragged widget's position with its
		// saved one before the drop is committed.
		if (dragging == null) {
			hud.layoutIfNeeded(field_22789, field_22790, viewport);
		}
		super.method_25394(g, mouseX, mouseY, partialTick); // buttons/widgets
		VellumHud.Widget hover = dragging != null ? dragging : hud.at(mouseX, mouseY);
		for (VellumHud.Widget w : hud.widgets()) {
			boolean hidden = hud.isHidden(w.def().id());
			// Hidden widgets preview at a fixed quarter alpha; visible ones never drop below
			// MIN_OPACITY, so a widget at zero opacity can still be found and grabbed.
			float alpha = hidden ? 0.25f : Math.max(MIN_OPACITY, hud.opacity(w.def().id()));
			hud.renderForEdit(g, w, alpha, partialTick);
			int color = w == hover ? OUTLINE : hidden ? OUTLINE_HIDDEN : OUTLINE_IDLE;
			outline(g, w.x(), w.y(), w.def().w(), w.def().h(), color);
		}
		g.method_27534(field_22793, class_2561.method_43471("vellum.hud_edit.help"),
				field_22789 / 2, 8, 0xFFFFFFFF);
		if (hud.widgets().length == 0) {
			g.method_27534(field_22793, class_2561.method_43471("vellum.hud_edit.empty"),
					field_22789 / 2, field_22790 / 2, 0xFFAAAAAA);
		}
		if (hover != null) {
			// Shows the clamped effective opacity, so 0.3 displays as 30.
			int pct = Math.round(hud.opacity(hover.def().id()) * 100f);
			g.method_27534(field_22793, class_2561.method_43469("vellum.hud_edit.opacity",
					pct), field_22789 / 2, 20, OUTLINE);
		}
	}

	private static void outline(class_332 g, int x, int y, int w, int h, int color) {
		// Four 1 px bars drawn just outside the box, so the outline never covers the widget's own
		// pixels.
		g.method_25294(x - 1, y - 1, x + w + 1, y, color);
		g.method_25294(x - 1, y + h, x + w + 1, y + h + 1, color);
		g.method_25294(x - 1, y, x, y + h, color);
		g.method_25294(x + w, y, x + w + 1, y + h, color);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (super.method_25402(mouseX, mouseY, button)) return true; // Done etc.
		VellumHud.Widget w = hud.at(mouseX, mouseY);
		if (w == null) return false;
		String id = w.def().id();
		switch (button) {
			case 0 -> { // drag
				dragging = w;
				// The grab offset keeps the cursor on the same point of the box, instead of
				// jumping the top-left to the cursor.
				grabDX = (int) mouseX - w.x();
				grabDY = (int) mouseY - w.y();
				// Stays false for a click without motion, so a plain click never commits a
				// position.
				moved = false;
			}
			case 1 -> { // toggle hidden
				V8Message.HudOverride o = hud.override(id);
				// A new override hides the widget at full opacity with no position; an existing
				// one keeps every field and only flips hidden.
				hud.putOverride(o == null
						? new V8Message.HudOverride(id, false, 0, 0, 0, true, 1f)
						: new V8Message.HudOverride(id, o.hasPos(), o.anchor(), o.x(),
						o.y(), !o.hidden(), o.opacity()));
			}
			// Button 2 drops the override; the reset message is sent even when none is held.
			case 2 -> hud.resetOverride(id);
		}
		return true;
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (dragging != null) {
			int w = dragging.def().w();
			int h = dragging.def().h();
			// Keeps the whole box on screen; a widget wider than the screen gets a negative bound
			// from min, and max then pins it at 0.
			int x = Math.max(0, Math.min(field_22789 - w, (int) mouseX - grabDX));
			int y = Math.max(0, Math.min(field_22790 - h, (int) mouseY - grabDY));
			hud.moveTo(dragging, x, y);
			moved = true;
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		if (dragging != null) {
			VellumHud.Widget w = dragging;
			// Cleared before the commit so the next render no longer skips the layout.
			dragging = null;
			if (moved) commitPosition(w);
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	/**
	 * The drag commit rule: the dropped widget snaps to the region whose cell
	 * holds its center, pos = offset from that region's origin. One
	 * {@code hud_override} send; hidden and opacity pass through untouched.
	 */
	private void commitPosition(VellumHud.Widget w) {
		String id = w.def().id();
		int ww = w.def().w();
		int wh = w.def().h();
		// Example on 320×240: a 40×20 widget dropped at (270, 10) has its center at (290, 20),
		// which is the right column and top row, so anchor 2. baseX is 280 and the stored offset
		// is (-10, 10).
		int anchor = Anchor.nearest(w.x(), w.y(), ww, wh, field_22789, field_22790);
		int offX = w.x() - Anchor.baseX(anchor, field_22789, ww);
		int offY = w.y() - Anchor.baseY(anchor, field_22790, wh);
		V8Message.HudOverride o = hud.override(id);
		// With no override, the new one starts visible at full opacity.
		boolean hidden = o != null && o.hidden();
		float opacity = o == null ? 1f : o.opacity();
		hud.putOverride(new V8Message.HudOverride(id, true, anchor, offX, offY,
				hidden, opacity));
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		VellumHud.Widget w = hud.at(mouseX, mouseY);
		if (w != null && scrollY != 0) {
			String id = w.def().id();
			V8Message.HudOverride o = hud.override(id);
			float cur = o == null ? 1f : o.opacity();
			// scroll steps the widget's opacity by a tenth, rounded to tenths
			float next = Math.max(MIN_OPACITY, Math.min(1f, Math.round((cur
					+ (scrollY > 0 ? OPACITY_STEP : -OPACITY_STEP)) * 10f) / 10f));
			// At either bound the value is unchanged and no message is sent.
			if (next != cur) {
				// An override created by scrolling carries no position and is not hidden.
				hud.putOverride(o == null
						? new V8Message.HudOverride(id, false, 0, 0, 0, false, next)
						: new V8Message.HudOverride(id, o.hasPos(), o.anchor(), o.x(),
						o.y(), o.hidden(), next));
			}
			// Scrolling over a widget is consumed even when the opacity did not change.
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R) {
			// keyboard has no coordinates — reset the widget under the cursor,
			// converting the window cursor position to scaled screen space
			class_310 mc = class_310.method_1551();
			// Scales by screen width over window width: cursor x 960 in a 1920-wide window with a
			// 480-wide screen gives 240.
			double mx = mc.field_1729.method_1603() * field_22789 / mc.method_22683().method_4480();
			double my = mc.field_1729.method_1604() * field_22790 / mc.method_22683().method_4507();
			VellumHud.Widget w = hud.at(mx, my);
			if (w != null) {
				hud.resetOverride(w.def().id());
				return true;
			}
		}
		// R with no widget under the cursor falls through to the default key handling.
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25421() {
		return false; // the game keeps running behind the editor
	}
}
