/*
 * Server-to-client counterpart of VellumC2SPayload on the same CHANNEL id. Encode writes the
 * stored bytes back as they are.
 */
package com.sytalin.vellum.client.net;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → client payload on the Vellum channel. The codec treats the body as opaque bytes. */
public record VellumS2CPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<VellumS2CPayload> TYPE = new class_8710.class_9154<>(VellumProtocol.CHANNEL);

    public static final class_9139<class_2540, VellumS2CPayload> CODEC = new class_9139<>() {
        @Override
        public VellumS2CPayload decode(class_2540 buf) {
            // Sized by readableBytes, so decode takes the whole remaining frame with its leading
            // message-type id intact; an empty frame gives a zero-length array.
            byte[] body = new byte[buf.readableBytes()];
            buf.method_52979(body);
            return new VellumS2CPayload(body);
        }

        @Override
        public void encode(class_2540 buf, VellumS2CPayload value) {
            buf.method_52983(value.data());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
