/*
 * Registers Vellum's payload types with Fabric, gives the shared core a sender and platform hooks,
 * then forwards Fabric client events to VellumBootstrap. The order matters: the sender and hooks
 * are installed before VellumBootstrap.init, because init reads the config directory and the
 * mod-presence check when it registers widgets and builds key bindings. After that, payloads,
 * join, disconnect, tick end, HUD render and chat-screen clicks each call one bootstrap method.
 */
package com.sytalin.vellum.client.fabric;

import com.sytalin.vellum.client.VellumBootstrap;
import com.sytalin.vellum.client.VellumPlatform;
import com.sytalin.vellum.client.net.VellumC2SPayload;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumS2CPayload;
import com.sytalin.vellum.client.scene.VellumThemes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_408;

/** Fabric entry point: a thin wrapper that wires the loader-agnostic shared bootstrap. */
public final class VellumFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Both directions are registered before the receiver below is set up and before any send,
        // so Fabric can encode and decode the Vellum payload.
        PayloadTypeRegistry.playS2C().register(VellumS2CPayload.TYPE, VellumS2CPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(VellumC2SPayload.TYPE, VellumC2SPayload.CODEC);

        // The shared core sends through whichever loader registered these payloads.
        VellumNet.setSender(ClientPlayNetworking::send);
        // Mod-presence check and config directory for the shared core.
        VellumPlatform.install(
                id -> FabricLoader.getInstance().isModLoaded(id),
                FabricLoader.getInstance().getConfigDir());

        // This must run after VellumPlatform.install. Otherwise the key config falls back to the
        // relative "config" path and the pokemon widget is never registered, since the default
        // check reports no mods loaded.
        for (class_304 mapping : VellumBootstrap.init()) {
            KeyBindingHelper.registerKeyBinding(mapping);
        }

        // Theme bundles are reloaded from client resources on every resource reload.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        // The id vellum:themes names this reload listener.
                        return class_2960.method_60655("vellum", "themes");
                    }

                    @Override
                    public void method_14491(class_3300 resourceManager) {
                        // Server themes are separate and are cleared on join and disconnect.
                        VellumThemes.reload(resourceManager);
                    }
                });

        ClientPlayNetworking.registerGlobalReceiver(VellumS2CPayload.TYPE,
                (payload, context) -> VellumBootstrap.onPayload(context.client(), payload));

        ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> VellumBootstrap.onJoin(client));
        // The reset is queued with client.execute rather than run inside the disconnect callback.
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> client.execute(VellumBootstrap::onDisconnect));

        // Does nothing until both a player and a level exist.
        ClientTickEvents.END_CLIENT_TICK.register(VellumBootstrap::onTick);

        // v8 HUD, overlays and toasts, drawn each frame.
        HudRenderCallback.EVENT.register((g, tick) -> VellumBootstrap.onHud(g, tick));
        // A press in the chat screen that a Vellum widget consumes is not passed on.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only screens of type class_408 get the click hook, and a new one is registered each
            // time such a screen initialises.
            if (screen instanceof class_408) {
                // Returning false stops the click. Only a left click (button 0) that hits a toast,
                // a focusable overlay or a clickable HUD widget is stopped.
                ScreenMouseEvents.allowMouseClick(screen).register((s, mx, my, button) ->
                        !VellumBootstrap.onChatClick(mx, my, button));
            }
        });
    }
}
