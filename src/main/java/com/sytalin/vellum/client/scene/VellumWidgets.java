package com.sytalin.vellum.client.scene;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client registry behind {@code vellum:custom} nodes: widget id to
 * {@link Factory}. See {@link VellumWidget}.
 */
public final class VellumWidgets {

    private VellumWidgets() {}

    /** Creates the widget for a custom node. */
    @FunctionalInterface
    public interface Factory {
        VellumWidget create(VScene.Custom node);
    }

    /**
     * A concurrent map, so registrations from any thread are visible to create.
     */
    private static final Map<String, Factory> FACTORIES = new ConcurrentHashMap<>();

    public static void register(String widgetId, Factory factory) {
        // Null ids or factories are ignored silently, since ConcurrentHashMap rejects null keys
        // and values.
        if (widgetId == null || factory == null) {
            return;
        }
        // A later registration replaces the earlier factory for the same id.
        FACTORIES.put(widgetId, factory);
    }

    /** Whether the id has a registered implementation. */
    public static boolean has(String widgetId) {
        return widgetId != null && FACTORIES.containsKey(widgetId);
    }

    /** Instantiates the node's widget, or null when no implementation exists. */
    public static VellumWidget create(VScene.Custom node) {
        if (node == null) {
            return null;
        }
        Factory factory = FACTORIES.get(node.widgetId());
        // The factory's own result, including null, is returned unchanged.
        return factory == null ? null : factory.create(node);
    }
}
