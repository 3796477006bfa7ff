package com.sytalin.vellum.client.hud;

import com.sytalin.vellum.client.net.V8Message;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.scene.SceneView;
import com.sytalin.vellum.client.scene.VScene;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

/**
 * The HUD registry. {@code hud_set} adds a widget or replaces its content in
 * its existing {@link SceneView}; {@code hud_override} layers a
 * hidden/position/opacity override on the widget's def.
 * <p>
 * Widgets are ordered by z-index then id; each widget's box is resolved from
 * its def unless the override carries a position (manual HUD edit).
 */
public final class VellumHud {
	/**
	 * Shared zero-length array, also used as the toArray type hint.
	 */
	private static final Widget[] EMPTY = new Widget[0];
	/** Overrides with this id prefix are not for HUD widgets and are ignored. */
	private static final String OVERLAY_OVERRIDE_PREFIX = "overlay:";

	/** A registered widget: the wire def plus its live scene view. */
	public static final class Widget {
		V8Message.HudSet def; // replaced when the widget is sent again
		final SceneView view;
		int x;
		int y;

		Widget(V8Message.HudSet def, SceneView view) {
			this.def = def;
			this.view = view;
		}

		public V8Message.HudSet def() {
			return def;
		}

		public int x() { return x; }

		public int y() { return y; }
	}

	private final Map<String, Widget> widgets = new HashMap<>();
	private final Map<String, V8Message.HudOverride> overrides = new HashMap<>();
	private Widget[] sorted = EMPTY;
	private boolean dirty = true;
	// the last layout's inputs: a change in screen size or viewport version
	// re-runs the layout
	private int layoutW = -1;
	private int layoutH = -1;
	private int layoutVersion = -1;

	public void set(V8Message.HudSet m) {
		// The scene is rebuilt on every set, whether the widget is new or replaced.
		VScene scene = new VScene(0L, class_2561.method_43473(), m.w(), m.h(),
				m.nodes(), m.theme());
		Widget w = widgets.get(m.id());
		if (w == null) {
			// HUD widgets take no mouse input of their own
			SceneView view = new SceneView(scene);
			view.setInteractive(false);
			widgets.put(m.id(), new Widget(m, view));
		} else {
			w.def = m;
			// An existing widget keeps its SceneView; only the def and the scene are swapped, and
			// setInteractive runs only at creation.
			w.view.setScene(scene);
		}
		// Re-sorted on replacement too, since the new def may carry a different z.
		rebuildSorted();
	}

	public void remove(String id) {
		if (widgets.remove(id) != null) {
			rebuildSorted();
		}
	}

	public void setOverrides(List<V8Message.HudOverride> list) {
		// Full replace: overrides absent from the list are dropped. Overlay-prefixed ids are
		// filtered out here, so lookups never see them.
		overrides.clear();
		for (V8Message.HudOverride o : list) {
			if (!o.id().startsWith(OVERLAY_OVERRIDE_PREFIX)) overrides.put(o.id(), o);
		}
		dirty = true;
	}

	/** Drops every widget + override. */
	public void reset() {
		widgets.clear();
		overrides.clear();
		sorted = EMPTY;
		dirty = true;
	}

	/** The override for {@code id}, or null. */
	public V8Message.HudOverride override(String id) {
		return overrides.get(id);
	}

	public boolean isHidden(String id) {
		V8Message.HudOverride o = overrides.get(id);
		return o != null && o.hidden();
	}

	/** Effective opacity for {@code id}, clamped to 0..1 — 1 with no override. */
	public float opacity(String id) {
		V8Message.HudOverride o = overrides.get(id);
		// Clamped here for the editor's display and step math; render passes the stored opacity to
		// the view unclamped.
		return o == null ? 1f : Math.max(0f, Math.min(1f, o.opacity()));
	}

	/** Applies a locally authored manual override and sends it to the server. */
	public void putOverride(V8Message.HudOverride o) {
		// Applied locally before sending, so the editor sees the change at once.
		overrides.put(o.id(), o);
		dirty = true;
		VellumNet.send(VellumPackets.hudOverride(
				o.id(), o.hasPos(), o.anchor(), o.x(), o.y(), o.hidden(), o.opacity()));
	}

	/** Clears the override for {@code id} (one message, even if none was held). */
	public void resetOverride(String id) {
		overrides.remove(id);
		dirty = true;
		VellumNet.send(VellumPackets.hudOverrideReset(id));
	}

	/** Toggles hidden on the override for {@code id}, creating one if needed. */
	public void toggleHidden(String id) {
		V8Message.HudOverride o = overrides.get(id);
		if (o == null) {
			putOverride(new V8Message.HudOverride(id, false, 0, 0, 0, true, 1f));
		} else {
			putOverride(new V8Message.HudOverride(id, o.hasPos(), o.anchor(), o.x(),
					o.y(), !o.hidden(), o.opacity()));
		}
	}

	private void rebuildSorted() {
		// plain z-index order, id tie-break
		Widget[] arr = widgets.values().toArray(EMPTY);
		Arrays.sort(arr, Comparator.comparingInt((Widget w) -> w.def.z())
				.thenComparing(w -> w.def.id()));
		sorted = arr;
		// A new sort may include widgets with no position yet, so the layout must run.
		dirty = true;
	}

	/** Forces a re-layout on the next render. */
	public void markDirty() {
		dirty = true;
	}

	/** Sorted widgets (ascending z). Consumers must not mutate the array. */
	public Widget[] widgets() {
		return sorted;
	}

	/**
	 * Resolves every widget's {@code (x, y)} when something changed since the
	 * last layout. An override with a position always wins; otherwise the
	 * def's anchor and offsets apply, and widgets that opted in are nudged off
	 * the viewport's occupied rects ({@link HudLayout}). Public so the HUD
	 * editor's hit tests see the live positions.
	 */
	public void layoutIfNeeded(int screenW, int screenH, VellumViewport viewport) {
		// Screen size and viewport version are compared too, so a resize or viewport change
		// re-runs the layout without markDirty.
		if (!dirty && screenW == layoutW && screenH == layoutH
				&& viewport.version() == layoutVersion) {
			return;
		}
		layoutW = screenW;
		layoutH = screenH;
		layoutVersion = viewport.version();
		dirty = false;
		for (Widget w : sorted) {
			V8Message.HudSet d = w.def;
			V8Message.HudOverride o = overrides.get(d.id());
			// A manual position skips the nudge entirely, even when the def asks to avoid occupied
			// rects.
			if (o != null && o.hasPos()) {
				// The offset is taken from the override's anchor, not the def's.
				w.x = Anchor.resolveX(o.anchor(), o.x(), screenW, d.w());
				w.y = Anchor.resolveY(o.anchor(), o.y(), screenH, d.h());
			} else {
				int x = Anchor.resolveX(d.anchor(), d.offX(), screenW, d.w());
				int y = Anchor.resolveY(d.anchor(), d.offY(), screenH, d.h());
				if (d.avoidOccupied()) {
					// Nudged with the def's anchor, so moves go away from the widget's own edge.
					int[] p = HudLayout.nudge(d.anchor(), x, y, d.w(), d.h(),
							screenW, screenH, viewport.occupied());
					x = p[0];
					y = p[1];
				}
				w.x = x;
				w.y = y;
			}
		}
	}

	/**
	 * Draws the visible widgets ascending z. Nothing is drawn while the HUD
	 * editor is open; otherwise each widget's visibility bitmask decides
	 * which states hide it, and hidden overrides skip it.
	 */
	public void render(class_332 g, class_310 mc, int screenW, int screenH,
					   VellumViewport viewport, float partialTick) {
		// With nothing registered, the layout is skipped as well.
		if (sorted.length == 0) {
			return;
		}
		// Runs before the editor check, so positions are current whenever the editor opens.
		layoutIfNeeded(screenW, screenH, viewport);
		class_437 screen = mc.field_1755;
		// the editor draws the widgets itself
		if (screen instanceof HudEditScreen) return;
		boolean hideGui = mc.field_1690.field_1842;
		boolean debug = mc.method_53526().method_53536();
		boolean chat = screen instanceof class_408;
		// Vellum's own screens don't count as an open screen
		boolean anyScreen = screen != null && !(screen instanceof VellumOwnScreen);
		for (Widget w : sorted) {
			int vis = w.def.visibility();
			// bits hide the widget: 1 GUI hidden, 2 debug screen, 4 chat open,
			// 8 any other screen open, 16 in battle
			if (vis == 0
					|| !((vis & VellumProtocol.VIS_HIDE_F1) != 0 && hideGui)
					&& !((vis & VellumProtocol.VIS_HIDE_DEBUG) != 0 && debug)
					&& !((vis & VellumProtocol.VIS_HIDE_CHAT) != 0 && chat)
					&& !((vis & VellumProtocol.VIS_HIDE_SCREEN) != 0 && anyScreen)
					&& !((vis & VellumProtocol.VIS_HIDE_BATTLE) != 0 && BattleState.inBattle())) {
				V8Message.HudOverride o = overrides.get(w.def.id());
				if (o == null || !o.hidden()) {
					w.view.setAlpha(o == null ? 1f : o.opacity());
					w.view.render(g, w.x, w.y, 1f, -1_000_000, -1_000_000, partialTick);
				}
			}
		}
	}

	/** Renders one widget at its CURRENT position (HUD-edit preview). */
	void renderForEdit(class_332 g, Widget w, float alpha, float partialTick) {
		w.view.setAlpha(alpha);
		w.view.render(g, w.x, w.y, 1f, -1_000_000, -1_000_000, partialTick);
	}

	/**
	 * The topmost clickable widget whose resolved box contains
	 * {@code (mx, my)}, or null — walked descending z so on-top widgets win.
	 * Clickable = has a click action, is not hidden, and is not flagged to
	 * hide while chat or another screen is open.
	 */
	public Widget clickable(double mx, double my) {
		for (int i = sorted.length - 1; i >= 0; i--) {
			Widget w = sorted[i];
			// A widget flagged to hide with chat or another screen open is never clickable.
			if (!w.def.action().isEmpty()
					&& !isHidden(w.def.id())
					&& (w.def.visibility() & (VellumProtocol.VIS_HIDE_CHAT | VellumProtocol.VIS_HIDE_SCREEN)) == 0
					&& mx >= w.x && my >= w.y
					&& mx < w.x + w.def.w() && my < w.y + w.def.h()) {
				return w;
			}
		}
		return null;
	}

	/** Topmost widget under the cursor regardless of hidden (the edit-mode hit test). */
	Widget at(double mx, double my) {
		// Ignores hidden and the action, so the editor can grab any widget.
		for (int i = sorted.length - 1; i >= 0; i--) {
			Widget w = sorted[i];
			if (mx >= w.x && my >= w.y
					&& mx < w.x + w.def.w() && my < w.y + w.def.h()) {
				return w;
			}
		}
		return null;
	}

	/** HUD-edit drag: moves {@code w} to the given top-left (clamped at the caller). */
	void moveTo(Widget w, int x, int y) {
		w.x = x;
		w.y = y;
	}
}
