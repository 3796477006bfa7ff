package com.sytalin.vellum.client.hud;

/**
 * The nine-grid region anchors for HUD widgets.
 * <p>
 * Indices: TL=0 TC=1 TR=2 / ML=3 MC=4 MR=5 / BL=6 BC=7 BR=8, row-major, row
 * is {@code idx/3} and column is {@code idx%3}. Out-of-range indices fall
 * back to the top-left region. A placed box is the region origin plus the
 * offset: for a right-edge region the origin is {@code screenW − w}, so a
 * negative {@code offX} moves it further left.
 */
public final class Anchor {
	public static final int TOP_LEFT = 0;
	public static final int TOP_RIGHT = 2;
	public static final int BOTTOM_RIGHT = 8;

	private Anchor() {}

	public static int clamp(int anchor) {
		// Any index outside 0..8, negatives included, maps to top-left, so column and row always
		// come out in 0..2.
		return anchor < TOP_LEFT || anchor > BOTTOM_RIGHT ? TOP_LEFT : anchor;
	}

	/** 0=left 1=center 2=right. */
	public static int column(int anchor) {
		return clamp(anchor) % 3;
	}

	/** 0=top 1=middle 2=bottom. */
	public static int row(int anchor) {
		return clamp(anchor) / 3;
	}

	/** Region origin X for a widget of width {@code w} on a screen of {@code screenW}. */
	public static int baseX(int anchor, int screenW, int w) {
		return switch (column(anchor)) {
			// Integer division rounds down: a 100-wide widget on a 301-wide screen gets origin
			// 100, which leaves 101 px on the right.
			case 1 -> (screenW - w) / 2;
			case 2 -> screenW - w;
			default -> 0;
		};
	}

	/** Region origin Y — same conventions as {@link #baseX}. */
	public static int baseY(int anchor, int screenH, int h) {
		return switch (row(anchor)) {
			case 1 -> (screenH - h) / 2;
			case 2 -> screenH - h;
			default -> 0;
		};
	}

	/** Left edge of the placed box: region origin + offset. */
	public static int resolveX(int anchor, int off, int screenW, int w) {
		return baseX(anchor, screenW, w) + off;
	}

	public static int resolveY(int anchor, int off, int screenH, int h) {
		return baseY(anchor, screenH, h) + off;
	}

	/**
	 * The region whose cell holds the center of a widget currently sitting at
	 * ({@code x}, {@code y}) size ({@code w}, {@code h}), by screen thirds —
	 * a plain 3×3 grid.
	 */
	public static int nearest(int x, int y, int w, int h, int screenW, int screenH) {
		int cx = x + w / 2;
		int cy = y + h / 2;
		// Thirds also use integer division: on a 320-wide screen the breaks are 106 and 213, and a
		// center exactly on a break falls in the later cell.
		int col = cx < screenW / 3 ? 0 : cx < 2 * screenW / 3 ? 1 : 2;
		int row = cy < screenH / 3 ? 0 : cy < 2 * screenH / 3 ? 1 : 2;
		// Same row-major index as the constants, so the result always passes clamp unchanged.
		return row * 3 + col;
	}
}
