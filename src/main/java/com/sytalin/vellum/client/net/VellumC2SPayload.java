/*
 * Client-to-server payload whose body is opaque bytes built by VellumPackets. Decode copies every
 * readable byte, and encode writes the array back unchanged, so the message-type byte stays first.
 */
package com.sytalin.vellum.client.net;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record VellumC2SPayload(byte[] data) implements class_8710 {
    /**
     * Shares CHANNEL with VellumS2CPayload.
     */
    public static final class_8710.class_9154<VellumC2SPayload> TYPE = new class_8710.class_9154<>(VellumProtocol.CHANNEL);

    public static final class_9139<class_2540, VellumC2SPayload> CODEC = new class_9139<>() {
        @Override
        public VellumC2SPayload decode(class_2540 buf) {
            byte[] body = new byte[buf.readableBytes()];
            buf.method_52979(body);
            return new VellumC2SPayload(body);
        }

        @Override
        public void encode(class_2540 buf, VellumC2SPayload value) {
            buf.method_52983(value.data());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
