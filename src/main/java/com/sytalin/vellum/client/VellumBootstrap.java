package com.sytalin.vellum.client;

import com.sytalin.vellum.client.keys.VellumKeySlots;
import com.sytalin.vellum.client.menu.VellumClientCodec;
import com.sytalin.vellum.client.menu.VellumMenuManager;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;
import com.sytalin.vellum.client.net.VellumProtocol;
import com.sytalin.vellum.client.net.VellumS2CPayload;
import com.sytalin.vellum.client.net.VellumV8Codec;
import com.sytalin.vellum.client.res.VellumResources;
import com.sytalin.vellum.client.scene.VellumSceneCodec;
import com.sytalin.vellum.client.scene.VellumWidgets;
import com.sytalin.vellum.client.scene.widget.ChunkMapWidget;
import com.sytalin.vellum.client.scene.widget.PlayerSkinWidget;
import com.sytalin.vellum.client.scene.widget.PokemonModelWidget;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7225;
import net.minecraft.class_9779;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic client bootstrap. A loader entry point calls {@link #init()} once,
 * registers the returned key bindings, and wires the six feed methods —
 * {@link #onJoin}, {@link #onDisconnect}, {@link #onTick}, {@link #onHud},
 * {@link #onChatClick} and {@link #onPayload} — to that loader's lifecycle events.
 */
public final class VellumBootstrap {

    private static final Logger LOGGER = LoggerFactory.getLogger("VellumClient");
    /**
     * One menu manager serves every connection; it is reset on join and on disconnect, so no menu
     * session outlives the connection that opened it.
     */
    private static final VellumMenuManager MENUS = new VellumMenuManager();
    /** Owns the Vellum v8 HUD, fixed overlays, and toasts. */
    private static final VellumRuntime RUNTIME = VellumRuntime.INSTANCE;

    private VellumBootstrap() {}

    /**
     * Registers the built-in widgets and creates the key bindings for the platform to
     * register. Call once on client init.
     */
    public static List<class_304> init() {
        // VellumPlatform.install must run before this, because both resources and key slots read
        // configDir; without it they fall back to "config".
        VellumResources.init(VellumPlatform.configDir());
        VellumWidgets.register("claiming:chunk_map", ChunkMapWidget::new);
        VellumWidgets.register("rankedpvp:player", PlayerSkinWidget::new);
        // The pokemon widget is only registered when Cobblemon is present, keeping it optional.
        if (VellumPlatform.isModLoaded("cobblemon")) {
            VellumWidgets.register("rankedpvp:pokemon", PokemonModelWidget::new);
        }
        LOGGER.info("Vellum client initialised on channel '{}' (protocol v{}).",
                VellumProtocol.CHANNEL, VellumProtocol.PROTOCOL_VERSION);
        return List.of(VellumKeySlots.create(VellumPlatform.configDir()));
    }

    /** Call when a connection becomes active. */
    public static void onJoin(class_310 mc) {
        // Menus and runtime state are cleared before HELLO is sent, so nothing left from the
        // previous connection is present when the server answers.
        MENUS.reset();
        RUNTIME.onJoin(mc);
        try {
            // Advertise Vellum support to the server; a failed send is only logged.
            VellumNet.send(VellumPackets.hello());
            LOGGER.info("Vellum: announced capability (protocol v{})", VellumProtocol.PROTOCOL_VERSION);
            // Only reached once HELLO was sent.
            RUNTIME.afterHello(mc);
        } catch (Exception e) {
            // Only logged at debug. afterHello is skipped, so the viewport's join step does not
            // run for this connection.
            LOGGER.debug("Vellum: HELLO not delivered ({})", e.toString());
        }
    }

    /** Call when the connection drops. */
    public static void onDisconnect() {
        MENUS.reset();
        RUNTIME.onDisconnect();
    }

    /** Call each client tick while in game. */
    public static void onTick(class_310 mc) {
        RUNTIME.tick(mc);
    }

    /** Call each frame to render the v8 HUD, overlays and toasts. */
    public static void onHud(class_332 graphics, class_9779 deltaTracker) {
        RUNTIME.renderHud(graphics, deltaTracker.method_60637(false));
    }

    /** Call on a mouse press in the chat screen; true if a Vellum widget consumed it. */
    public static boolean onChatClick(double mx, double my, int button) {
        return RUNTIME.chatClick(mx, my, button);
    }

    /** Call when the server sends a Vellum payload. Decodes the frame and reacts. */
    public static void onPayload(class_310 mc, VellumS2CPayload payload) {
        // Any exception from decoding or dispatch is logged here and the payload dropped, so a
        // malformed frame never reaches the loader's network handler.
        try {
            handleInbound(mc, payload);
        } catch (Exception e) {
            LOGGER.error("Vellum: failed to handle inbound packet", e);
        }
    }

    // ---------------------------------------------------------------- inbound dispatch

    private static void handleInbound(class_310 mc, VellumS2CPayload payload) {
        class_7225.class_7874 registries = resolveRegistries(mc);
        // Decoding needs registries, so a payload that arrives while neither source is set is
        // dropped. An empty payload has no type byte to peek at.
        if (registries == null || payload.data().length == 0) {
            return;
        }
        class_2540 buf = new class_2540(Unpooled.wrappedBuffer(payload.data()));
        // getByte peeks without moving readerIndex, so readFrame on the frame path still sees this
        // first byte.
        byte disc = buf.getByte(buf.readerIndex());
        // The v8 path consumes the type byte itself because read takes the discriminator as a
        // separate argument.
        if (VellumV8Codec.isV8(disc)) {
            // v8 message: consume the type byte and hand the decoded message to the runtime.
            buf.readByte();
            RUNTIME.dispatch(VellumV8Codec.read(disc, buf, VellumSceneCodec.registryReader(registries)), MENUS);
            return;
        }
        VellumClientCodec.Frame frame = VellumClientCodec.readFrame(buf, registries);
        // Frame types 1 to 6 are known; anything else is logged and ignored.
        switch (frame.type()) {
            case VellumProtocol.S2C_OPEN -> MENUS.open(frame.snapshot());
            case VellumProtocol.S2C_SLOT -> MENUS.updateSlot(frame.sessionId(), frame.slot());
            case VellumProtocol.S2C_TITLE -> MENUS.updateTitle(frame.sessionId(), frame.title());
            case VellumProtocol.S2C_CLOSE -> {
                // A close no menu claims is passed on to the overlays.
                if (!MENUS.closeFromServer(frame.sessionId())) {
                    RUNTIME.overlays.closeBySession(frame.sessionId());
                }
            }
            case VellumProtocol.S2C_SCENE_OPEN -> MENUS.openScene(frame.scene());
            case VellumProtocol.S2C_SCENE_UPDATE -> {
                // A scene update that no menu claims goes to the overlays, the same fallback as
                // close.
                if (!MENUS.updateScene(frame.scene())) {
                    RUNTIME.overlays.updateScene(frame.scene());
                }
            }
            default -> LOGGER.warn("Vellum: ignoring unknown frame type {}", frame.type());
        }
    }

    /**
     * Prefers the registries from method_1562 and falls back to field_1687. Returns null when both
     * are null, which makes handleInbound drop the payload.
     */
    private static class_7225.class_7874 resolveRegistries(class_310 mc) {
        if (mc.method_1562() != null) {
            return mc.method_1562().method_29091();
        }
        if (mc.field_1687 != null) {
            return mc.field_1687.method_30349();
        }
        return null;
    }
}
