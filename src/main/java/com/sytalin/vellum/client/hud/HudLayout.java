package com.sytalin.vellum.client.hud;

import com.sytalin.vellum.client.net.VellumPackets;

import java.util.Arrays;
import java.util.List;

/**
 * The screen-space occlusion nudge. A widget that overlaps any occupied rect
 * is moved next to the rect it hits, in the directions its anchor allows
 * (no moving down from a bottom row, up from a top row, and likewise for
 * columns). The on-screen, wholly clear candidate nearest the original
 * position wins; one extra pass lets a candidate slide off a second rect.
 * If no candidate is clear the original position is kept. Margin
 * {@link #MARGIN} keeps the two boxes from butting edges.
 */
public final class HudLayout {
	/** Gap kept between a widget and a reservation it is nudged next to. */
	private static final int MARGIN = 2;

	private HudLayout() {}

	/**
	 * Places a {@code w}×{@code h} box wanted at ({@code x}, {@code y}) clear
	 * of the {@code occupied} rects, in screen px. Returns {@code {x, y}}.
	 */
	public static int[] nudge(int anchor, int x, int y, int w, int h,
							  int screenW, int screenH,
							  List<VellumPackets.OccupiedRect> occupied) {
		// An already clear box is returned as is, even if it lies partly off screen.
		if (!overlapsAny(x, y, w, h, occupied)) return new int[]{x, y};
		int col = Anchor.column(anchor);
		int row = Anchor.row(anchor);
		int bestX = x;
		int bestY = y;
		long bestDist = Long.MAX_VALUE;
		int[][] seeds = {{x, y}};
		for (int pass = 0; pass < 2; pass++) {
			// Sized for the worst case of four candidates per seed and rect; copyOf below trims
			// the array to the n actually filled.
			int[][] next = new int[seeds.length * occupied.size() * 4][];
			int n = 0;
			for (int[] s : seeds) {
				for (VellumPackets.OccupiedRect r : occupied) {
					// Only rects the seed actually overlaps produce candidates.
					if (!overlaps(s[0], s[1], w, h, r)) continue;
					// only directions that move away from the anchor's own edge
					if (row != 2) next[n++] = new int[]{s[0], r.y() + r.h() + MARGIN}; // below
					if (row != 0) next[n++] = new int[]{s[0], r.y() - h - MARGIN};     // above
					if (col != 2) next[n++] = new int[]{r.x() + r.w() + MARGIN, s[1]}; // right
					if (col != 0) next[n++] = new int[]{r.x() - w - MARGIN, s[1]};     // left
				}
			}
			int[][] cands = Arrays.copyOf(next, n);
			for (int[] c : cands) {
				// A candidate must lie wholly on screen.
				if (c[0] < 0 || c[1] < 0 || c[0] + w > screenW || c[1] + h > screenH) continue;
				if (overlapsAny(c[0], c[1], w, h, occupied)) continue;
				// Manhattan distance from the wanted spot. Ties keep the first candidate found:
				// earlier rects first, then below, above, right, left.
				long d = Math.abs(c[0] - x) + (long) Math.abs(c[1] - y);
				if (d < bestDist) {
					bestDist = d;
					bestX = c[0];
					bestY = c[1];
				}
			}
			// Stops after the first pass that finds a clear spot, or when no candidates exist.
			// Pass two runs only when every first-pass candidate was off screen or blocked.
			if (bestDist != Long.MAX_VALUE || cands.length == 0) break;
			seeds = cands; // pass two: slide off a second reservation too
		}
		return new int[]{bestX, bestY};
	}

	/** True if the box overlaps any of the occupied rects. */
	public static boolean overlapsAny(int x, int y, int w, int h,
									  List<VellumPackets.OccupiedRect> occupied) {
		for (VellumPackets.OccupiedRect r : occupied) {
			if (overlaps(x, y, w, h, r)) return true;
		}
		return false;
	}

	private static boolean overlaps(int x, int y, int w, int h, VellumPackets.OccupiedRect r) {
		return x < r.x() + r.w() && x + w > r.x()
				&& y < r.y() + r.h() && y + h > r.y();
	}
}
