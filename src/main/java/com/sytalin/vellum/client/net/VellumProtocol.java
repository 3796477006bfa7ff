package com.sytalin.vellum.client.net;

import net.minecraft.class_2960;

/**
 * Channel id, message-type byte ids and payload constants for the Vellum menu protocol. Every message begins with a byte
 * holding one of these ids.
 */
public final class VellumProtocol {
    /** Current protocol version, sent in the client handshake. */
    public static final int PROTOCOL_VERSION = 12;
    /** Oldest protocol version that carries the v8 message set. */
    public static final int V8_MIN_VERSION = 8;

    private VellumProtocol() {}

    /**
     * Both directions share this one channel id.
     */
    public static final class_2960 CHANNEL = class_2960.method_60655("vellum", "menu");

    // ---- Server → client (S2C) message ids -----------------------------------------------------
    public static final byte S2C_OPEN = 0x01;            // open a menu
    public static final byte S2C_SLOT = 0x02;            // one slot changed
    public static final byte S2C_TITLE = 0x03;           // update the screen title
    public static final byte S2C_CLOSE = 0x04;           // server has closed the menu; tear down the screen
    public static final byte S2C_SCENE_OPEN = 0x05;      // open a server scene
    public static final byte S2C_SCENE_UPDATE = 0x06;    // update an open scene

    // v8 message ids.
    public static final byte S2C_HUD_SET = 0x07;            // declare/replace a HUD element + its anchor
    public static final byte S2C_HUD_REMOVE = 0x08;         // remove a HUD element by id
    public static final byte S2C_HUD_OVERRIDES = 0x09;      // the player's saved per-element HUD overrides (placement / visibility)
    public static final byte S2C_OVERLAY_SET = 0x0A;        // declare/replace one overlay: placement + its scene
    public static final byte S2C_OVERLAY_REMOVE = 0x0B;     // remove an overlay by id
    public static final byte S2C_TOAST = 0x0C;              // show a toast (auto-dismisses after its duration)
    public static final byte S2C_TOAST_LAYOUT = 0x0D;       // the toast stack's shared placement (anchor/offsets/max/stack-dir)
    public static final byte S2C_KEY_BIND = 0x0E;           // declare/replace one keybind
    public static final byte S2C_KEY_UNBIND = 0x0F;         // remove a keybind by slot
    public static final byte S2C_SCENE_PATCH = 0x10;        // an ordered batch of VPatch ops for an open scene
    public static final byte S2C_THEME_SET = 0x11;          // the server-shipped theme (id + JSON)
    public static final byte S2C_RESOURCE_OFFER = 0x12;     // offered resources (id, sha256, size, mime)
    public static final byte S2C_RESOURCE_CHUNK = 0x13;     // one chunk of a pushed resource (id, offset, total, bytes)
    public static final byte S2C_OVERLAY_OPEN = 0x14;       // open a declared overlay by id
    public static final byte S2C_OVERLAY_CLOSE = 0x15;      // close an overlay by id
    public static final byte S2C_PRESENCE = 0x16;           // the server's presence state (JSON)

    // ---- Client → server (C2S) message ids -----------------------------------------------------
    public static final byte C2S_HELLO = 0x10;           // client handshake (protocol version)
    public static final byte C2S_CLICK = 0x11;           // player clicked a slot (session id, slot index, button, shift-held)
    public static final byte C2S_CLOSED = 0x12;          // player closed the menu (session id)
    public static final byte C2S_ACTION = 0x13;          // interact-menu action event (session id, binding id, action-type byte, payload)
    /**
     * The element count is required because entries have no terminator.
     */
    public static final byte C2S_VIEWPORT = 0x14;        // varint guiW, varint guiH, float guiScale, varint count, then count×(byte kind, varint x, y, w, h) in scaled-GUI px
    public static final byte C2S_HUD_OVERRIDE = 0x15;    // one element's HUD override, or its reset
    public static final byte C2S_RESOURCE_WANT = 0x16;   // resource ids the client asks to be pushed
    public static final byte C2S_OVERLAY_STATE = 0x17;   // an overlay opened/closed client-side (id, state)
    public static final byte C2S_ACTION_FIRED = 0x18;    // a keybind action fired (slot)
    public static final byte C2S_HUD_CLICK = 0x19;       // player clicked a HUD element (id)

    // ---- Occupied-region kinds (C2S_VIEWPORT) ---------------------------------------------------
    public static final int OCCUPIED_HOTBAR = 0;
    public static final int OCCUPIED_BOSS_BARS = 1;
    public static final int OCCUPIED_SIDEBAR = 2;
    public static final int OCCUPIED_CHAT = 3;
    public static final int OCCUPIED_MINIMAP = 4;
    public static final int OCCUPIED_OTHER = 5;

    // Overlay states (C2S_OVERLAY_STATE).
    public static final int OVERLAY_OPENED = 0;
    public static final int OVERLAY_CLOSED = 1;

    // Keybind behaviours.
    public static final int KEY_TOGGLE_OVERLAY = 0;
    public static final int KEY_TOGGLE_HUD = 1;
    public static final int KEY_NOTIFY_SERVER = 2;

    // HUD visibility bitmask.
    public static final int VIS_HIDE_F1 = 0x01;
    public static final int VIS_HIDE_DEBUG = 0x02;
    public static final int VIS_HIDE_CHAT = 0x04;
    public static final int VIS_HIDE_SCREEN = 0x08;
    public static final int VIS_HIDE_BATTLE = 0x10;

    // Scene patch ops.
    public static final byte PATCH_APPEND = 0x00;
    public static final byte PATCH_REPLACE = 0x01;
    public static final byte PATCH_REMOVE = 0x02;
    public static final byte PATCH_SET_TEXT = 0x03;
    public static final byte PATCH_SCROLL_END = 0x04;

    // Rich-text segment kinds.
    public static final byte SEG_TEXT = 0x00;
    public static final byte SEG_COMMAND = 0x01;
    public static final byte SEG_URL = 0x02;
    public static final byte SEG_CODE = 0x03;

    // Text style bitmask.
    public static final int STYLE_BOLD = 0x01;
    public static final int STYLE_ITALIC = 0x02;
    public static final int STYLE_UNDERLINE = 0x04;

    // Scene node types.
    public static final byte NODE_PANEL = 0x01;
    public static final byte NODE_LABEL = 0x02;
    public static final byte NODE_BUTTON = 0x03;
    public static final byte NODE_ITEM_SLOT = 0x04;
    public static final byte NODE_ITEM_GRID = 0x05;
    public static final byte NODE_TABS = 0x06;
    public static final byte NODE_TEXTURE = 0x07;
    public static final byte NODE_CUSTOM = 0x08;
    public static final byte NODE_TEXT_FIELD = 0x09;
    public static final byte NODE_NINE_SLICE = 0x0A;
    public static final byte NODE_SPRITE = 0x0B;
    public static final byte NODE_SCROLL_LIST = 0x0C;
    public static final byte NODE_RICH_TEXT = 0x0D;
    public static final byte NODE_IMAGE = 0x0E;
    public static final byte NODE_INDICATOR = 0x0F;
    public static final byte NODE_WHEEL = 0x10;
    public static final byte NODE_SPARKLES = 0x11;
    public static final byte NODE_ANIMATE = 0x12;
    public static final byte NODE_STRIPES = 0x13;
    public static final byte NODE_SOUND_CUE = 0x14;
    public static final byte NODE_WORLD_FX = 0x15;
    public static final byte NODE_REEL = 0x16;

    // Scene flags.
    public static final int SCENE_FLAG_FULLSCREEN = 0x01;

    /** Binding action types — the action-type byte carried by C2S_ACTION. */
    public static final byte ACTION_CLICK = 0x00;        // discrete click on a click-kind binding (button, modifiers)
    public static final byte ACTION_GRID_CLICK = 0x01;   // click on a grid cell (index, button, modifiers)
    public static final byte ACTION_TAB_SELECT = 0x02;   // tab-switch event (index, modifiers)
    public static final byte ACTION_DRAG = 0x03;         // slot-to-slot drag (startIndex, endIndex, button, modifiers)
    public static final byte ACTION_TEXT = 0x04;         // text-field edit commit (string value, modifiers)

    // ---- Payload enums carried as bytes ---------------------------------------------------------
    // Modifier bitmask for click-event variants.
    public static final int MOD_SHIFT = 0x01;
    public static final int MOD_CTRL = 0x02;
    public static final int MOD_ALT = 0x04;

    // Mouse buttons carried in press/click payloads.
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;
    public static final int BUTTON_MIDDLE = 2;
}
