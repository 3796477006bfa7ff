package com.sytalin.vellum.client.scene.widget;

import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.scene.VScene;
import com.sytalin.vellum.client.scene.VellumWidget;
import com.sytalin.vellum.client.scene.VellumWidgetHost;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3620;
import net.minecraft.class_638;

/**
 * {@code claiming:chunk_map} — the interactive chunk-grid navigator. The current grid region
 * arrives as a compact packed blob; everything else is client-local.
 *
 * <h3>Content</h3>
 * A top-down grid of terrain sampled from the client's loaded chunks and shaded by
 * elevation (a checkerboard where no chunk is loaded), with per-status translucent
 * tints on top, owner-coloured borders between distinct claims, the viewer's queued
 * selection, the dragged preview rect and the player marker. East is right (+X) and
 * south is down (+Z).
 *
 * <h3>Interaction</h3>
 * Left-click toggles the clicked chunk ({@code sendGridClick("chunk", index, 0)});
 * left-drag box-selects the rectangle between press and release
 * ({@code sendDrag("chunk", startIndex, endIndex, 0)}); right-drag pans; scroll zooms
 * toward the cursor; the "Center" button recentres on the player.
 *
 * <h3>Streaming</h3>
 * When visible cells fall outside the received region, a throttled
 * {@code sendText("pan", "cx,cz,radius")} asks the server for a new region; until it
 * arrives those cells are drawn darkened and tooltip as "Loading…".
 */
public final class ChunkMapWidget implements VellumWidget {

    /** Wire id. */
    public static final String WIDGET_ID = "claiming:chunk_map";

    /** Chunk-map blob format. */
    private static final int FORMAT_VERSION = 2;

    /** Per-cell status codes. */
    private static final byte STATUS_WILDERNESS = 0;
    private static final byte STATUS_YOURS = 1;
    private static final byte STATUS_OTHER = 2;
    private static final byte STATUS_ADMIN = 3;
    private static final byte STATUS_BLOCKED_WORLD = 4;
    private static final byte STATUS_BLOCKED_EDGE = 5;
    private static final byte STATUS_BLOCKED_CLAIM = 6;
    private static final byte STATUS_BLOCKED_UNCHARTED = 7;
    private static final byte STATUS_BLOCKED_ZONE = 8;

    /** Cells the server reports as still pending. */
    private static final byte STATUS_LOADING = 9;

    /** Action id for chunk clicks and box drags. */
    private static final String ACTION_CHUNK = "chunk";
    /** Pan request id: {@code "cx,cz,radius"}. */
    private static final String ACTION_PAN = "pan";

    /** Pixels-per-chunk clamps for mouse-wheel zoom. */
    private static final double MIN_TILE = 5.0;
    private static final double MAX_TILE = 40.0;
    private static final double DEFAULT_TILE = 22.0;

    /** Fetch-radius clamps. */
    private static final int MIN_RADIUS = 3;
    /**
     * At MAX_RADIUS the region is 49 x 49 = 2401 cells with a 301-byte selection bitfield.
     */
    private static final int MAX_RADIUS = 24;

    /** Minimum interval between pan requests. */
    private static final long FETCH_THROTTLE_MS = 250L;

    /**
     * Terrain grid resolution per chunk, and its ground-sample step. Terrain is
     * painted as {@code TERRAIN_RES x TERRAIN_RES} solid cells per chunk; each cell
     * samples the column at offset 1 within its {@code TERRAIN_STEP}-block span.
     */
    private static final int TERRAIN_RES = 8;
    /**
     * TERRAIN_RES x TERRAIN_STEP = 16, exactly one chunk's width in blocks.
     */
    private static final int TERRAIN_STEP = 2;

    /** Thin translucent black separator stamped on each chunk's top/left edges. */
    private static final int GRID_LINE = 0x35000000;

    /** {@code false} when the last packet failed to decode — renders "unavailable". */
    private boolean valid;

    private String worldKey = "";
    private int centerChunkX;
    private int centerChunkZ;
    private int radius;
    private int width;

    /** The viewer's own chunk — painted as a player marker. */
    private int playerChunkX;
    private int playerChunkZ;

    /** How many more chunks the viewer may claim. */
    private double claimChunksAvailable;

    /** Per-cell status, row-major {@code z * width + x}. */
    private byte[] statuses = new byte[0];
    /** Per-cell local claim id for owned cells, else -1. */
    private int[] claimRefs = new int[0];
    /** The viewer's own queued selection, one flag per cell (row-major). */
    private boolean[] selected = new boolean[0];
    /** local claim id → owner/name/colour reference. */
    private final Map<Integer, ClaimInfo> claims = new HashMap<>();

    // ---- client-local view state (survives decodes) ----

    /** {@code false} until the first successful decode seeds the viewport onto the region centre. */
    private boolean viewInitialised;
    /** Viewport centre, in (fractional) chunk coordinates. */
    private double viewCenterX;
    private double viewCenterZ;
    /** Pixels-per-chunk. {@code < 0} until the first render sets the default zoom. */
    private double tileSize = -1.0;

    /**
     * Cached per-chunk terrain grids, keyed by {@code (chunkX, chunkZ)} packed into
     * a long ({@code (long) chunkZ << 32 | (chunkX & 0xFFFFFFFFL)}). Each entry is
     * {@link #TERRAIN_RES}² ARGB cells, row-major {@code gz * TERRAIN_RES + gx}.
     * Populated from the client's loaded chunks on first paint; never invalidated.
     */
    private final Map<Long, int[]> terrainCache = new HashMap<>();

    // ---- drag state ----

    private boolean leftDragging;
    private int dragStartChunkX;
    private int dragStartChunkZ;
    private int dragCurChunkX;
    private int dragCurChunkZ;

    /** Right-drag pan bookkeeping — previous mouse position while panning. */
    private boolean rightPanning;
    private double lastMouseX;
    private double lastMouseY;

    /** "Center" button hit-rect, refreshed each render. */
    private int centerBtnX;
    private int centerBtnY;
    private int centerBtnW;
    private int centerBtnH;

    /** Throttle + last-request bookkeeping for viewport pans. */
    private long lastFetchAt;
    /**
     * lastReqRadius -1 is below MIN_RADIUS, so the first request never matches the dedupe check.
     */
    private int lastReqCenterX = Integer.MIN_VALUE;
    private int lastReqCenterZ = Integer.MIN_VALUE;
    private int lastReqRadius = -1;

    /**
     * Canvas centre from the most recent render; screenToChunk and the zoom anchor depend on it.
     */
    private double lastCanvasCx;
    private double lastCanvasCy;

    /**
     * Per-claim data from the packet, stored in claims under the local id that cell refs point at.
     */
    private record ClaimInfo(String ownerName, String claimName, int colorArgb,
                             boolean isYours, boolean canManage, boolean isAdmin) {
    }

    public ChunkMapWidget(VScene.Custom node) {
        decode(node);
    }

    @Override
    public void update(VScene.Custom node) {
        decode(node);
    }

    /** Decodes one map packet into the render model — top-down grid + per-cell status. */
    private void decode(VScene.Custom node) {
        // Both are reset before any early return, so a missing, mismatched or truncated packet
        // leaves the widget showing "unavailable" rather than the previous map.
        valid = false;
        claims.clear();
        byte[] data = node.data();
        if (data == null || data.length == 0) {
            return;
        }
        class_2540 buf = new class_2540(Unpooled.wrappedBuffer(data));
        try {
            int version = buf.readUnsignedByte();
            if (version != FORMAT_VERSION) {
                // Unknown layout — leave invalid → "unavailable".
                return;
            }
            // The field order here is the wire layout. Every field must be read in this order,
            // whether or not it is drawn, or each later read misaligns.
            worldKey = buf.method_19772();
            centerChunkX = buf.readInt();
            centerChunkZ = buf.readInt();
            radius = buf.method_10816();
            playerChunkX = buf.readInt();
            playerChunkZ = buf.readInt();
            claimChunksAvailable = buf.readDouble();

            int claimCount = buf.method_10816();
            for (int i = 0; i < claimCount; i++) {
                int localId = buf.method_10816();
                String owner = buf.method_19772();
                String name = buf.method_19772();
                int color = buf.readInt();
                boolean isYours = buf.readBoolean();
                boolean canManage = buf.readBoolean();
                boolean isAdmin = buf.readBoolean();
                claims.put(localId, new ClaimInfo(owner, name, color, isYours, canManage, isAdmin));
            }

            // The region is a square of side 2*radius+1 around the centre chunk; radius 3 gives
            // width 7 and 49 cells.
            width = radius * 2 + 1;
            int cells = width * width;
            statuses = new byte[cells];
            claimRefs = new int[cells];
            for (int i = 0; i < cells; i++) {
                byte status = buf.readByte();
                statuses[i] = status;
                // Each cell is one status byte. Only yours/other/admin are followed by a varint
                // claim ref. Every other status stores -1, which refAt and the border test treat
                // as "no claim".
                claimRefs[i] = hasClaimRef(status) ? buf.method_10816() : -1;
            }
            selected = new boolean[cells];
            // The selection is a bitfield of eight cells per byte, least significant bit first:
            // cell b*8+bit sits at bit position bit. Radius 3 gives 49 cells and 7 bytes, and only
            // bit 0 of the last byte is read; the padding bits are skipped.
            int selBytes = (cells + 7) >> 3;
            for (int b = 0; b < selBytes; b++) {
                int packed = buf.readUnsignedByte();
                for (int bit = 0; bit < 8; bit++) {
                    int cell = b * 8 + bit;
                    if (cell < cells) {
                        selected[cell] = (packed & (1 << bit)) != 0;
                    }
                }
            }
            valid = true;
        } catch (Exception ignored) {
            valid = false;
        } finally {
            // The buffer wraps the packet's byte array and is released on every path, including
            // the version-mismatch return.
            buf.release();
        }
        // Only the first valid packet moves the viewport. Later packets, including replies to pan
        // requests, keep the user's pan and zoom.
        if (valid && !viewInitialised) {
            viewCenterX = centerChunkX + 0.5;
            viewCenterZ = centerChunkZ + 0.5;
            viewInitialised = true;
        }
    }

    /** Statuses that carry a local {@code claimRef} on the wire. */
    private static boolean hasClaimRef(byte status) {
        return status == STATUS_YOURS || status == STATUS_OTHER || status == STATUS_ADMIN;
    }

    @Override
    public void render(VellumWidgetHost host, class_332 g, int x, int y, int w, int h,
                       double mouseX, double mouseY, float partialTick) {
        g.method_25294(x, y, x + w, y + h, 0xFF101015); // dark canvas backdrop

        if (!valid) {
            String msg = "Map unavailable";
            g.method_25303(host.font(), msg, x + (w - host.font().method_1727(msg)) / 2,
                    y + h / 2 - 4, 0xFFFF5555);
            drawOutline(g, x, y, w, h, 0xFF2A2A35);
            return;
        }

        if (tileSize < 0) {
            // First render: start at the default zoom.
            tileSize = clamp(DEFAULT_TILE, MIN_TILE, MAX_TILE);
        }

        // Everything until popScissor is clipped to the canvas. The outer outline and the tooltip
        // come after the pop and are not clipped.
        host.pushScissor(g, x, y, w, h);

        double cx = x + w / 2.0;
        double cy = y + h / 2.0;
        // The input handlers run between renders and convert mouse positions to chunks using this
        // last canvas centre.
        lastCanvasCx = cx;
        lastCanvasCy = cy;

        // Chunk range covered by the canvas (+1 margin each side).
        int halfChunksX = (int) Math.ceil((w / 2.0) / tileSize) + 1;
        int halfChunksZ = (int) Math.ceil((h / 2.0) / tileSize) + 1;
        int cxMin = (int) Math.floor(viewCenterX) - halfChunksX;
        int cxMax = (int) Math.floor(viewCenterX) + halfChunksX;
        int czMin = (int) Math.floor(viewCenterZ) - halfChunksZ;
        int czMax = (int) Math.floor(viewCenterZ) + halfChunksZ;

        boolean needFetch = false;
        // Client world is only needed to sample live terrain; null falls back to
        // the checkerboard below.
        class_638 level = class_310.method_1551().field_1687;

        int hoverChunkX = Integer.MIN_VALUE;
        int hoverChunkZ = Integer.MIN_VALUE;

        for (int chunkZ = czMin; chunkZ <= czMax; chunkZ++) {
            for (int chunkX = cxMin; chunkX <= cxMax; chunkX++) {
                // Each edge is floored from its own fractional position rather than taken as left
                // + tileSize. Neighbouring chunks therefore share an exact pixel edge at any zoom,
                // with no gap or overlap.
                int left = (int) Math.floor(cx + (chunkX - viewCenterX) * tileSize);
                int top = (int) Math.floor(cy + (chunkZ - viewCenterZ) * tileSize);
                int right = (int) Math.floor(cx + (chunkX + 1 - viewCenterX) * tileSize);
                int bottom = (int) Math.floor(cy + (chunkZ + 1 - viewCenterZ) * tileSize);
                if (right <= x || left >= x + w || bottom <= y || top >= y + h) {
                    continue; // fully off-canvas
                }

                int regionIndex = regionIndex(chunkX, chunkZ);
                boolean inRegion = regionIndex >= 0;
                if (!inRegion) {
                    // Visible cell beyond the received region → ask the server for more.
                    needFetch = true;
                }

                // Base: live terrain when the chunk is loaded client-side, otherwise
                // a checkerboard.
                int[] terrainGrid = terrainGrid(level, chunkX, chunkZ);
                if (terrainGrid == null) {
                    int baseA = 0xFF1C1C24;
                    int baseB = 0xFF20202A;
                    g.method_25294(left, top, right, bottom,
                            ((chunkX + chunkZ) & 1) == 0 ? baseA : baseB);
                } else {
                    drawTerrainGrid(g, terrainGrid, left, top, right, bottom);
                }
                if (inRegion) {
                    // Claim-category tint over the terrain.
                    int tint = statusTint(statuses[regionIndex], regionIndex);
                    if (tint != 0) {
                        g.method_25294(left, top, right, bottom, tint);
                    }
                } else {
                    // Outside the received region — darkened until the server sends it.
                    g.method_25294(left, top, right, bottom, 0x55000000);
                }

                // Grid lines on the top + left edges only, so one line separates
                // neighbours. Drawn on top of the fills.
                g.method_25294(left, top, right, top + 1, GRID_LINE);
                g.method_25294(left, top, left + 1, bottom, GRID_LINE);

                // Hover: the chunk under the cursor, limited to the canvas.
                if (mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom
                        && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
                    hoverChunkX = chunkX;
                    hoverChunkZ = chunkZ;
                }
            }
        }

        drawClaimBorders(g, cx, cy, x, y, w, h);
        drawSelection(g, cx, cy, x, y, w, h);
        if (leftDragging) {
            drawDragPreview(g, cx, cy);
        }
        drawPlayerMarker(g, cx, cy);

        if (hoverChunkX != Integer.MIN_VALUE) {
            int left = (int) Math.floor(cx + (hoverChunkX - viewCenterX) * tileSize);
            int top = (int) Math.floor(cy + (hoverChunkZ - viewCenterZ) * tileSize);
            int right = (int) Math.floor(cx + (hoverChunkX + 1 - viewCenterX) * tileSize);
            int bottom = (int) Math.floor(cy + (hoverChunkZ + 1 - viewCenterZ) * tileSize);
            drawOutline(g, left, top, right - left, bottom - top, 0xFFFFFFFF);
        }

        drawMapChrome(host, g, x, y, w, h, mouseX, mouseY);

        host.popScissor(g);
        drawOutline(g, x, y, w, h, 0xFF2A2A35);
        if (hoverChunkX != Integer.MIN_VALUE) {
            host.tooltip(tooltipFor(hoverChunkX, hoverChunkZ));
        }
        if (needFetch) {
            maybeRequestRegion(host, w, h);
        }
    }

    /**
     * The cached {@link #TERRAIN_RES}² ground-shade grid for one chunk.
     *
     * @return the grid, or {@code null} when there is no level or the chunk isn't
     *         loaded client-side — callers fall back to the checkerboard.
     */
    private int[] terrainGrid(class_1937 level, int chunkX, int chunkZ) {
        // chunkX is masked to its low 32 bits before the OR. A negative chunkX would otherwise
        // sign-extend and overwrite chunkZ in the high half. For chunkX -1 and chunkZ 2 the key is
        // 0x00000002FFFFFFFF.
        long key = (chunkX & 0xFFFFFFFFL) | ((long) chunkZ << 32);
        int[] cached = terrainCache.get(key);
        if (cached != null) {
            return cached;
        }
        if (level != null && level.method_8398().method_12123(chunkX, chunkZ)) {
            int[] grid = sampleChunkGrid(level, chunkX, chunkZ);
            terrainCache.put(key, grid);
            return grid;
        }
        return null;
    }

    /** Samples one loaded chunk into a {@link #TERRAIN_RES}² grid of shaded ARGB colours. */
    private int[] sampleChunkGrid(class_1937 level, int chunkX, int chunkZ) {
        int n = TERRAIN_RES;
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        int minY = level.method_31607();

        // Phase 1: one heightmap sample per cell — the top block's Y and its map colour.
        int[] heights = new int[n * n];
        int[] colors = new int[n * n]; // 0 = no colour → flat dark cell
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int gz = 0; gz < n; gz++) {
            for (int gx = 0; gx < n; gx++) {
                // Each cell covers a 2-block span and samples its second column, so cell gx 3
                // reads block 7 of the chunk.
                int wx = baseX + gx * TERRAIN_STEP + 1;
                int wz = baseZ + gz * TERRAIN_STEP + 1;
                // The heightmap gives the Y just above the surface block, so one is subtracted to
                // sample the block itself. A result below the world's minimum Y means an empty
                // column and keeps colour 0.
                int topY = level.method_8624(class_2902.class_2903.field_13202, wx, wz) - 1;
                heights[gz * n + gx] = topY;
                int color = 0;
                if (topY >= minY) {
                    pos.method_10103(wx, topY, wz);
                    class_3620 mc = level.method_8320(pos).method_26205(level, pos);
                    color = mc == null ? 0 : mc.field_16011;
                }
                colors[gz * n + gx] = color;
            }
        }

        // Phase 2: the map colour shaded by the height difference to the cell north
        // of it (clamped to ±4 blocks). The top row compares with itself, so it gets
        // no slope shading.
        int[] grid = new int[n * n];
        for (int gz = 0; gz < n; gz++) {
            for (int gx = 0; gx < n; gx++) {
                int i = gz * n + gx;
                int color = colors[i];
                // Colour 0 is the "nothing to paint" sentinel. It comes from an empty column, a
                // null map colour, or a map colour whose value is 0.
                if (color == 0) {
                    grid[i] = 0xFF181820; // no colour — flat dark
                    continue;
                }
                int northIdx = gz > 0 ? (gz - 1) * n + gx : i;
                double slope = clamp(heights[i] - heights[northIdx], -4, 4); // blocks
                // Shade runs from 0.64 (4+ blocks lower than the north cell) through 0.82 (flat)
                // to 1.00 (4+ blocks higher), so channels only darken. A channel of 200 with a
                // slope of +2 becomes 182.
                double shade = 0.82 + slope * 0.045;
                int r = clampByte((int) (((color >> 16) & 0xFF) * shade));
                int gc = clampByte((int) (((color >> 8) & 0xFF) * shade));
                int b = clampByte((int) ((color & 0xFF) * shade));
                grid[i] = 0xFF000000 | (r << 16) | (gc << 8) | b;
            }
        }
        return grid;
    }

    /**
     * Paints one chunk's terrain by subdividing its bounds into {@link #TERRAIN_RES}²
     * floor-snapped solid fills, each at least one pixel wide and tall.
     */
    private void drawTerrainGrid(class_332 g, int[] grid, int left, int top, int right, int bottom) {
        int n = TERRAIN_RES;
        double cellW = (right - left) / (double) n;
        double cellH = (bottom - top) / (double) n;
        for (int gz = 0; gz < n; gz++) {
            // Edges are floors of cumulative offsets, not a rounded cell size, so the eight cells
            // always end exactly on the chunk's edge. At 22 px a cell is 2.75 px, giving edges at
            // 0, 2, 5, 8, 11, 13, 16, 19, 22.
            int cy0 = top + (int) Math.floor(gz * cellH);
            int cy1 = top + (int) Math.floor((gz + 1) * cellH);
            // Below 8 px per chunk a cell is under a pixel wide (0.625 px at MIN_TILE). The 1 px
            // minimum makes cells overlap instead of vanishing.
            if (cy1 <= cy0) cy1 = cy0 + 1;
            for (int gx = 0; gx < n; gx++) {
                int cx0 = left + (int) Math.floor(gx * cellW);
                int cx1 = left + (int) Math.floor((gx + 1) * cellW);
                if (cx1 <= cx0) cx1 = cx0 + 1;
                g.method_25294(cx0, cy0, cx1, cy1, grid[gz * n + gx]);
            }
        }
    }

    /** Claim-category tint laid over the terrain. */
    private int statusTint(byte status, int regionIndex) {
        switch (status) {
            case STATUS_YOURS:
                return 0x6655FF55;                     // translucent green
            case STATUS_OTHER: {
                ClaimInfo info = claims.get(claimRefs[regionIndex]);
                // The packet's alpha byte is dropped and replaced by 0x66, so every owner colour
                // tints at the same opacity. A ref with no claim entry falls back to red.
                int rgb = info == null ? 0xFF5555 : (info.colorArgb() & 0xFFFFFF);
                return 0x66000000 | rgb;               // translucent owner colour
            }
            case STATUS_ADMIN:
                return 0x66B066FF;                     // translucent purple
            case STATUS_BLOCKED_WORLD:
            case STATUS_BLOCKED_UNCHARTED:
            case STATUS_BLOCKED_ZONE:
                return 0x55202020;                     // dark grey = blocked
            case STATUS_BLOCKED_EDGE:
            case STATUS_BLOCKED_CLAIM:
                return 0x55FF3030;                     // red = too close
            case STATUS_LOADING:
                return 0x44FFFFFF;                     // faint white = pending
            case STATUS_WILDERNESS:
            default:
                return 0;                              // wilderness = bare terrain
        }
    }

    /** Owner-coloured edges between adjacent cells that belong to different claims. */
    private void drawClaimBorders(class_332 g, double cx, double cy, int x, int y, int w, int h) {
        for (int row = 0; row < width; row++) {
            for (int col = 0; col < width; col++) {
                int idx = row * width + col;
                byte status = statuses[idx];
                if (!hasClaimRef(status)) {
                    continue; // only owned cells get borders
                }
                int ref = claimRefs[idx];
                ClaimInfo info = claims.get(ref);
                // Borders are always opaque; a ref with no claim entry draws white.
                int border = 0xFF000000 | (info == null ? 0xFFFFFF : (info.colorArgb() & 0xFFFFFF));
                int chunkX = centerChunkX - radius + col;
                int chunkZ = centerChunkZ - radius + row;
                int left = (int) Math.floor(cx + (chunkX - viewCenterX) * tileSize);
                int top = (int) Math.floor(cy + (chunkZ - viewCenterZ) * tileSize);
                int right = (int) Math.floor(cx + (chunkX + 1 - viewCenterX) * tileSize);
                int bottom = (int) Math.floor(cy + (chunkZ + 1 - viewCenterZ) * tileSize);
                if (right <= x || left >= x + w || bottom <= y || top >= y + h) {
                    continue; // off-canvas
                }
                // Borders are drawn inside each cell. Where two claims meet, each cell draws its
                // own edge, so the line shows both owner colours. Thickness is 2 px from 12 px per
                // chunk up, otherwise 1 px.
                int borderThickness = tileSize >= 12 ? 2 : 1;
                // A neighbour off the region or without a claim reads as -1. A claim is therefore
                // also bordered along wilderness and along the region edge.
                if (refAt(row - 1, col) != ref) g.method_25294(left, top, right, top + borderThickness, border);
                if (refAt(row + 1, col) != ref) g.method_25294(left, bottom - borderThickness, right, bottom, border);
                if (refAt(row, col - 1) != ref) g.method_25294(left, top, left + borderThickness, bottom, border);
                if (refAt(row, col + 1) != ref) g.method_25294(right - borderThickness, top, right, bottom, border);
            }
        }
    }

    /** The local claim ref of the cell at ({@code row}, {@code col}), or -1 if unowned/off-grid. */
    private int refAt(int row, int col) {
        if (row < 0 || col < 0 || row >= width || col >= width) {
            return -1;
        }
        return claimRefs[row * width + col];
    }

    /**
     * The viewer's queued selection: each selected chunk gets a tinted fill and an
     * outline, distinct from the translucent drag preview.
     *
     * <ul>
     *   <li><b>Queued claim</b> (any status but yours) — green outline over a green tint.</li>
     *   <li><b>Queued unclaim</b> (your own chunk) — red outline over a red tint.</li>
     * </ul>
     */
    private void drawSelection(class_332 g, double cx, double cy, int x, int y, int w, int h) {
        // selected and statuses are replaced by the same decode. If their lengths differ they came
        // from different decodes, and nothing is drawn.
        if (selected.length != statuses.length) {
            return;
        }
        for (int row = 0; row < width; row++) {
            for (int col = 0; col < width; col++) {
                int idx = row * width + col;
                if (!selected[idx]) {
                    continue;
                }
                // A selected chunk of your own is a queued unclaim (red). Any other status is a
                // queued claim (green), matching the tooltip wording.
                boolean unclaim = statuses[idx] == STATUS_YOURS;
                int fill = unclaim ? 0x55FF4444 : 0x5544FF66;
                int outline = unclaim ? 0xFFFF6666 : 0xFF66FF88;
                int chunkX = centerChunkX - radius + col;
                int chunkZ = centerChunkZ - radius + row;
                int left = (int) Math.floor(cx + (chunkX - viewCenterX) * tileSize);
                int top = (int) Math.floor(cy + (chunkZ - viewCenterZ) * tileSize);
                int right = (int) Math.floor(cx + (chunkX + 1 - viewCenterX) * tileSize);
                int bottom = (int) Math.floor(cy + (chunkZ + 1 - viewCenterZ) * tileSize);
                if (right <= x || left >= x + w || bottom <= y || top >= y + h) {
                    continue; // off-canvas
                }
                g.method_25294(left, top, right, bottom, fill);
                drawOutline(g, left, top, right - left, bottom - top, outline);
            }
        }
    }

    /** Translucent dragged-box preview. */
    private void drawDragPreview(class_332 g, double cx, double cy) {
        // Min/max normalise the corners so a drag in any direction previews the same box. The +1
        // on the max edges includes the end chunk itself.
        int minX = Math.min(dragStartChunkX, dragCurChunkX);
        int maxX = Math.max(dragStartChunkX, dragCurChunkX);
        int minZ = Math.min(dragStartChunkZ, dragCurChunkZ);
        int maxZ = Math.max(dragStartChunkZ, dragCurChunkZ);
        int left = (int) Math.floor(cx + (minX - viewCenterX) * tileSize);
        int top = (int) Math.floor(cy + (minZ - viewCenterZ) * tileSize);
        int right = (int) Math.floor(cx + (maxX + 1 - viewCenterX) * tileSize);
        int bottom = (int) Math.floor(cy + (maxZ + 1 - viewCenterZ) * tileSize);
        g.method_25294(left, top, right, bottom, 0x3355FF55);
        drawOutline(g, left, top, right - left, bottom - top, 0xFFAAFFAA);
    }

    /** A crosshair-ish dot on the player's own chunk. */
    private void drawPlayerMarker(class_332 g, double cx, double cy) {
        double px = cx + (playerChunkX + 0.5 - viewCenterX) * tileSize;
        double pz = cy + (playerChunkZ + 0.5 - viewCenterZ) * tileSize;
        // Arm length is a quarter tile, at least 2 px. At 22 px per chunk s is 5, giving a 2 px
        // white cross with a 1 px blue core one pixel shorter at each end.
        int s = (int) Math.max(2, tileSize / 4.0);
        int ix = (int) Math.floor(px);
        int iz = (int) Math.floor(pz);
        g.method_25294(ix - s, iz - 1, ix + s, iz + 1, 0xFFFFFFFF);
        g.method_25294(ix - 1, iz - s, ix + 1, iz + s, 0xFFFFFFFF);
        g.method_25294(ix - s + 1, iz, ix + s - 1, iz + 1, 0xFF3399FF);
        g.method_25294(ix, iz - s + 1, ix + 1, iz + s - 1, 0xFF3399FF);
    }

    /** Zoom-level text + the re-centre-on-player button. */
    private void drawMapChrome(VellumWidgetHost host, class_332 g, int x, int y, int w, int h,
                               double mouseX, double mouseY) {
        // Zoom indicator, bottom-left.
        String zoom = "Zoom: " + (int) Math.round(tileSize) + "px";
        int zw = host.font().method_1727(zoom);
        g.method_25294(x + 3, y + h - 14, x + 3 + zw + 6, y + h - 3, 0xAA000000);
        g.method_51433(host.font(), zoom, x + 6, y + h - 12, 0xFFE0E0E0, true);

        // "Center" button, bottom-right.
        String label = "Center";
        int cw = host.font().method_1727(label) + 12;
        int ch = 14;
        centerBtnW = cw;
        centerBtnH = ch;
        centerBtnX = x + w - cw - 3;
        centerBtnY = y + h - ch - 3;
        boolean hover = mouseX >= centerBtnX && mouseX < centerBtnX + cw
                && mouseY >= centerBtnY && mouseY < centerBtnY + ch;
        g.method_25294(centerBtnX, centerBtnY, centerBtnX + cw, centerBtnY + ch,
                hover ? 0xFFE3350D : 0xCC2E2A33);
        drawOutline(g, centerBtnX, centerBtnY, cw, ch, 0xFF101014);
        g.method_51433(host.font(), label, centerBtnX + 6, centerBtnY + 3, 0xFFFFFFFF, true);
    }

    /** Hover tooltip for a chunk — owner/claim detail, or blocked reason, or wilderness/loading. */
    private List<class_2561> tooltipFor(int chunkX, int chunkZ) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470("Chunk " + chunkX + ", " + chunkZ)
                .method_27692(class_124.field_1068));

        int idx = regionIndex(chunkX, chunkZ);
        if (idx < 0) {
            lines.add(class_2561.method_43470("Loading…").method_27692(class_124.field_1080));
            return lines;
        }

        byte status = statuses[idx];
        switch (status) {
            case STATUS_WILDERNESS:
                lines.add(class_2561.method_43470("Wilderness").method_27692(class_124.field_1060));
                if (idx < selected.length && selected[idx]) {
                    lines.add(class_2561.method_43470("Queued to claim — click to deselect")
                            .method_27692(class_124.field_1060));
                } else {
                    lines.add(class_2561.method_43470("Click to select · drag to box-select")
                            .method_27692(class_124.field_1063));
                }
                break;
            case STATUS_YOURS:
            case STATUS_OTHER:
            case STATUS_ADMIN: {
                ClaimInfo info = claims.get(claimRefs[idx]);
                if (info != null) {
                    lines.add(class_2561.method_43470(info.claimName()).method_27692(class_124.field_1054));
                    lines.add(class_2561.method_43470("Owner: " + info.ownerName())
                            .method_27692(class_124.field_1080));
                    if (info.isYours()) {
                        if (idx < selected.length && selected[idx]) {
                            lines.add(class_2561.method_43470("Queued to unclaim — click to deselect")
                                    .method_27692(class_124.field_1061));
                        } else {
                            lines.add(class_2561.method_43470("Click to queue unclaim · drag to box-select")
                                    .method_27692(class_124.field_1061));
                        }
                    } else if (info.canManage()) {
                        lines.add(class_2561.method_43470("Click to manage").method_27692(class_124.field_1075));
                    }
                }
                break;
            }
            case STATUS_BLOCKED_WORLD:
                lines.add(class_2561.method_43470("Claiming disabled here").method_27692(class_124.field_1061));
                break;
            case STATUS_BLOCKED_EDGE:
                lines.add(class_2561.method_43470("Too close to the world edge").method_27692(class_124.field_1061));
                break;
            case STATUS_BLOCKED_CLAIM:
                lines.add(class_2561.method_43470("Too close to another claim").method_27692(class_124.field_1061));
                break;
            case STATUS_BLOCKED_UNCHARTED:
                lines.add(class_2561.method_43470("Uncharted territory").method_27692(class_124.field_1061));
                break;
            case STATUS_BLOCKED_ZONE:
                lines.add(class_2561.method_43470("Different zone").method_27692(class_124.field_1061));
                break;
            case STATUS_LOADING:
            // Any status code not listed shows "Loading…" here, while statusTint draws it with no
            // tint.
            default:
                lines.add(class_2561.method_43470("Loading…").method_27692(class_124.field_1080));
                break;
        }
        return lines;
    }

    // ---- input ----------------------------------------------------------------

    @Override
    public boolean mouseClicked(VellumWidgetHost host, double mouseX, double mouseY, int button, int modifiers) {
        if (!valid) {
            return false;
        }
        // centerBtnW stays 0 until a render has laid out the button, so earlier clicks fall
        // through to the checks below.
        if (button == 0 && centerBtnW > 0
                && mouseX >= centerBtnX && mouseX < centerBtnX + centerBtnW
                && mouseY >= centerBtnY && mouseY < centerBtnY + centerBtnH) {
            viewCenterX = playerChunkX + 0.5;
            viewCenterZ = playerChunkZ + 0.5;
            return true; // recentre is client-local — no server action
        }
        if (button == 1) {
            rightPanning = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        // A left press always starts a drag. Whether it becomes a single click or a box select is
        // decided on release.
        if (button == 0) {
            int[] chunk = screenToChunk(mouseX, mouseY);
            leftDragging = true;
            dragStartChunkX = dragCurChunkX = chunk[0];
            dragStartChunkZ = dragCurChunkZ = chunk[1];
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(VellumWidgetHost host, double mouseX, double mouseY,
                                int button, int modifiers) {
        if (rightPanning && button == 1) {
            // Subtracting the mouse delta makes the map follow the cursor, and dividing by
            // tileSize turns pixels into chunks. Dragging 44 px right at 22 px per chunk moves the
            // centre 2 chunks west.
            viewCenterX -= (mouseX - lastMouseX) / tileSize;
            viewCenterZ -= (mouseY - lastMouseY) / tileSize;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        if (leftDragging && button == 0) {
            int[] chunk = screenToChunk(mouseX, mouseY);
            dragCurChunkX = chunk[0];
            dragCurChunkZ = chunk[1];
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(VellumWidgetHost host, double mouseX, double mouseY,
                                 int button, int modifiers) {
        if (rightPanning && button == 1) {
            rightPanning = false;
            return true;
        }
        if (leftDragging && button == 0) {
            leftDragging = false;
            int[] chunk = screenToChunk(mouseX, mouseY);
            dragCurChunkX = chunk[0];
            dragCurChunkZ = chunk[1];

            // Both ends are mapped against the region current at release. An action is sent only
            // when both ends lie inside it, but the release is consumed either way.
            int startIdx = regionIndex(dragStartChunkX, dragStartChunkZ);
            int endIdx = regionIndex(dragCurChunkX, dragCurChunkZ);
            if (startIdx >= 0 && endIdx >= 0) {
                if (startIdx == endIdx) {
                    // Plain click = single chunk click.
                    host.sendGridClick(ACTION_CHUNK, startIdx, VellumProtocol.BUTTON_LEFT, modifiers);
                } else {
                    // Box select between the two cell indices with the left button.
                    host.sendDrag(ACTION_CHUNK, startIdx, endIdx, VellumProtocol.BUTTON_LEFT, modifiers);
                }
                return true;
            }
            return true; // release over off-region cells → swallow, no action
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(VellumWidgetHost host, double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        if (!valid || scrollY == 0) {
            return false;
        }
        double oldTile = tileSize;
        // 0.87 is roughly 1/1.15, so one notch in and one notch out lands close to the starting
        // zoom.
        double factor = scrollY > 0 ? 1.15 : 0.87;
        double newTile = clamp(oldTile * factor, MIN_TILE, MAX_TILE);
        // Already at a clamp limit: nothing changes, but the event is still reported as handled.
        if (newTile == oldTile) {
            return true;
        }
        // Keep the chunk currently under the cursor anchored (zoom toward cursor).
        double chunkX = viewCenterX + (mouseX - lastCanvasCx) / oldTile;
        double chunkZ = viewCenterZ + (mouseY - lastCanvasCy) / oldTile;
        tileSize = newTile;
        viewCenterX = chunkX - (mouseX - lastCanvasCx) / newTile;
        viewCenterZ = chunkZ - (mouseY - lastCanvasCy) / newTile;
        return true;
    }

    // ---- helpers --------------------------------------------------------------

    /** Cell index for an ABSOLUTE chunk, or -1 when it's outside the current region. */
    private int regionIndex(int chunkX, int chunkZ) {
        // Example: centre (10, -4) with radius 3 spans chunks 7..13 by -7..-1. Chunk (7, -7) is
        // index 0 and (13, -1) is index 48.
        int col = chunkX - (centerChunkX - radius);
        int row = chunkZ - (centerChunkZ - radius);
        if (col < 0 || row < 0 || col >= width || row >= width) {
            return -1;
        }
        return row * width + col;
    }

    /** The absolute chunk under a screen position (floor of the fractional chunk coordinate). */
    private int[] screenToChunk(double mouseX, double mouseY) {
        double chunkX = viewCenterX + (mouseX - lastCanvasCx) / tileSize;
        double chunkZ = viewCenterZ + (mouseY - lastCanvasCy) / tileSize;
        return new int[]{(int) Math.floor(chunkX), (int) Math.floor(chunkZ)};
    }

    /**
     * Requests the viewed region when the desired centre or radius differs from the
     * last request, throttled to {@link #FETCH_THROTTLE_MS}. The desired radius is
     * the canvas half-extent in chunks plus two, clamped to
     * {@code [MIN_RADIUS, MAX_RADIUS]}.
     */
    private void maybeRequestRegion(VellumWidgetHost host, int w, int h) {
        long now = System.currentTimeMillis();
        // The throttle is checked first, and lastFetchAt only moves when a request is actually
        // sent. Renders within 250 ms of a send therefore do nothing.
        if (now - lastFetchAt < FETCH_THROTTLE_MS) {
            return;
        }
        int desiredCenterX = (int) Math.floor(viewCenterX);
        int desiredCenterZ = (int) Math.floor(viewCenterZ);
        int halfX = (int) Math.ceil((w / 2.0) / tileSize);
        int halfZ = (int) Math.ceil((h / 2.0) / tileSize);
        // The radius is the larger half-extent plus two chunks of slack. A 300 x 200 canvas at 22
        // px gives ceil(150/22) = 7, so radius 9. At 5 px the same canvas wants 32 and is clamped
        // to 24, so its outermost visible cells stay outside the region.
        int desiredRadius = (int) clamp(Math.max(halfX, halfZ) + 2, MIN_RADIUS, MAX_RADIUS);

        // An unchanged view is not resent even after the throttle expires. A view that keeps cells
        // beyond the region therefore produces one request, not one every 250 ms.
        if (desiredCenterX == lastReqCenterX
                && desiredCenterZ == lastReqCenterZ
                && desiredRadius == lastReqRadius) {
            return; // already requested this exact view
        }
        lastReqCenterX = desiredCenterX;
        lastReqCenterZ = desiredCenterZ;
        lastReqRadius = desiredRadius;
        lastFetchAt = now;
        host.sendText(ACTION_PAN, desiredCenterX + "," + desiredCenterZ + "," + desiredRadius, host.modifiers());
    }

    private static void drawOutline(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x + w, y + 1, color);
        g.method_25294(x, y + h - 1, x + w, y + h, color);
        g.method_25294(x, y, x + 1, y + h, color);
        g.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    private static double clamp(double v, double lo, double hi) {
        // Below lo, lo is returned even if lo > hi; otherwise hi caps the value.
        return v < lo ? lo : Math.min(v, hi);
    }

    private static int clampByte(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
