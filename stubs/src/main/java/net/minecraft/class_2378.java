// Stand-in for Minecraft's Registry (intermediary class_2378): a fixed list of vanilla ids; a registry with a default
// (the item registry: air) gives it for an unknown id from method_10223, the rest give null.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface class_2378<T> {
    T method_10223(class_2960 id);

    Optional<T> method_17966(class_2960 id);
}

final class FixedRegistry<T> implements class_7922<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final T fallback;

    FixedRegistry(Function<class_2960, T> make, String fallbackPath, String paths) {
        for (String p : paths.split(" ")) {
            class_2960 id = class_2960.method_60655("minecraft", p);
            entries.put(id, make.apply(id));
        }
        fallback = fallbackPath == null ? null : entries.get(class_2960.method_60655("minecraft", fallbackPath));
    }

    @Override
    public T method_10223(class_2960 id) {
        return entries.getOrDefault(id, fallback);
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(entries.get(id));
    }
}
