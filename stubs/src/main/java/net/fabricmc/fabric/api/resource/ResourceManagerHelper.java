// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of each resource type.
package net.fabricmc.fabric.api.resource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

public interface ResourceManagerHelper {
    static ResourceManagerHelper get(class_3264 type) {
        return ResourceManagerHelperImpl.BY_TYPE.computeIfAbsent(type, t -> new ResourceManagerHelperImpl());
    }

    void registerReloadListener(IdentifiableResourceReloadListener listener);

    /** Runs every listener over the reloaded resources (host). */
    void reload(class_3300 resources);
}

final class ResourceManagerHelperImpl implements ResourceManagerHelper {
    static final Map<class_3264, ResourceManagerHelper> BY_TYPE = new ConcurrentHashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }

    @Override
    public void reload(class_3300 resources) {
        // Listeners of other kinds are skipped here and the rest run in registration order, while
        // Fabric runs every listener, ordered by their declared dependencies.
        for (IdentifiableResourceReloadListener l : listeners) {
            if (l instanceof SimpleSynchronousResourceReloadListener s) s.method_14491(resources);
        }
    }
}
