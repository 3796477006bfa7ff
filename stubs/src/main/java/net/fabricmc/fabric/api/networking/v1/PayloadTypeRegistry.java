// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();

    private final Map<class_8710.class_9154<?>, class_9139<? super class_2540, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        // Fabric refuses a second registration of the same type.
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered");
        }
    }

    /** The codec registered for a type, or null (host). */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<class_2540, T> codec(class_8710.class_9154<?> id) {
        return (class_9139<class_2540, T>) codecs.get(id);
    }
}
