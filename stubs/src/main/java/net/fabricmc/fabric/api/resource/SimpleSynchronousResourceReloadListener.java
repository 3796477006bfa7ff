// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: a named listener run on every resource reload.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener {
    class_2960 getFabricId();

    void method_14491(class_3300 resourceManager);
}
