// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Only the play-phase registries exist here, while Fabric API also has configurationS2C and
 * configurationC2S.
 */
public interface PayloadTypeRegistry {
    static PayloadTypeRegistry playS2C() {
        return PayloadTypeRegistryImpl.S2C;
    }

    static PayloadTypeRegistry playC2S() {
        return PayloadTypeRegistryImpl.C2S;
    }

    <T extends class_8710> class_8710.class_9155<? super class_2540, T> register(
            class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec);

    /** The codec registered for a type, or null (host). */
    <T extends class_8710> class_9139<class_2540, T> codec(class_8710.class_9154<?> id);
}

final class PayloadTypeRegistryImpl implements PayloadTypeRegistry {
    static final PayloadTypeRegistryImpl S2C = new PayloadTypeRegistryImpl();
    static final PayloadTypeRegistryImpl C2S = new PayloadTypeRegistryImpl();

    private final Map<class_8710.class_9154<?>, class_9139<? super class_2540, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl() {}

    @Override
    public <T extends class_8710> class_8710.class_9155<? super class_2540, T> register(
            class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        // Fabric refuses a second registration of the same type.
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered");
        }
        return new class_8710.class_9155<>(id, codec);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<class_2540, T> codec(class_8710.class_9154<?> id) {
        return (class_9139<class_2540, T>) codecs.get(id);
    }
}
