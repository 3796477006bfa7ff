// Stand-in for Fabric API's ClientPlayNetworking: payloads cross as bytes through their registered codecs; the host
// hands received bytes in and takes sent bytes out.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Where encoded outbound payloads go (host). */
    public static volatile Consumer<byte[]> outbound = b -> {};

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(class_8710 payload) {
        if (class_310.method_1551().method_1562() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_2540 buf = new class_2540(Unpooled.buffer());
        PayloadTypeRegistry.playC2S().codec(payload.method_56479()).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.method_52979(bytes);
        outbound.accept(bytes);
    }

    /** Delivers one received payload body to every registered S2C type's receiver on the client (host). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(byte[] data) {
        class_310 client = class_310.method_1551();
        for (Map.Entry<class_8710.class_9154<?>, PlayPayloadHandler<?>> e : RECEIVERS.entrySet()) {
            class_8710 payload = PayloadTypeRegistry.playS2C().codec(e.getKey())
                    .decode(new class_2540(Unpooled.wrappedBuffer(data)));
            ((PlayPayloadHandler) e.getValue()).receive(payload, (Context) () -> client);
        }
    }

    public interface Context {
        class_310 client();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}
