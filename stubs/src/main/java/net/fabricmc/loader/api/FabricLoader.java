// Stand-in for Fabric Loader's FabricLoader: finds mods by the fabric.mod.json files on the class path, knows the
// game directory and its config/ folder, and hands out entry points and mixin configs.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    /** Points the game directory elsewhere (host). */
    void setGameDir(Path dir);

    /** Instances of every mod's entry points of this kind, in class-path order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);

    /** The mixin configs every mod's fabric.mod.json names (host). */
    List<String> getMixinConfigs();
}

final class FabricLoaderImpl implements FabricLoader {
    static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<JsonObject> mods = new ArrayList<>();
    private Path gameDir = Paths.get("");

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(m -> m.get("id").getAsString().equals(id));
    }

    @Override
    public Path getConfigDir() {
        // This only resolves the path, while Fabric Loader also creates the config folder when it
        // is missing.
        return gameDir.resolve("config");
    }

    @Override
    public void setGameDir(Path dir) {
        this.gameDir = dir;
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points == null || !points.has(key)) continue;
            for (JsonElement e : points.getAsJsonArray(key)) {
                // An object entry's adapter is ignored, and a Class::member entry, which Fabric's
                // default adapter resolves to a static field or method, is not handled. Every name
                // is loaded as a class and built with its no-argument constructor.
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                try {
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Could not create entry point " + name, ex);
                }
            }
        }
        return out;
    }

    @Override
    public List<String> getMixinConfigs() {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }
}
