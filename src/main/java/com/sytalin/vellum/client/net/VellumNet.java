package com.sytalin.vellum.client.net;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Outbound bridge for client→server packets. The real send function is registered through {@link #setSender}; every
 * packet flows through {@link #send}.
 */
public final class VellumNet {
    private static final Logger LOGGER = LoggerFactory.getLogger("VellumNet");

    /**
     * The field is volatile, so a sender set on one thread is seen by send on another. Until then,
     * the no-op sender drops every packet.
     */
    private static volatile Consumer<VellumC2SPayload> sender = p -> {};

    private VellumNet() {}

    /** Registers the send function; {@code null} restores the no-op sender. */
    public static void setSender(Consumer<VellumC2SPayload> s) {
        sender = s == null ? (p -> {}) : s;
    }

    /** Sends a packet; if sending fails, it is dropped with a debug log. */
    public static void send(VellumC2SPayload payload) {
        try {
            sender.accept(payload);
        } catch (Exception e) {
            LOGGER.debug("Vellum: outbound packet not delivered ({})", e.toString());
        }
    }
}
