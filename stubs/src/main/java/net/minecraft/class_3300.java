// Stand-in for Minecraft's ResourceManager (intermediary class_3300): the client resources found under assets/ in
// every class-path root, directories and jars alike.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface class_3300 {
    Map<class_2960, class_3298> method_14488(String dir, Predicate<class_2960> filter);
}

final class ClassPathResourceManager implements class_3300 {
    private final List<Path> roots = new ArrayList<>();

    ClassPathResourceManager() {
        try {
            // Only class-path roots named assets are read here; there are no enabled resource
            // packs as in the game.
            for (URL url : Collections.list(class_3300.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened by an earlier scan
                    }
                }
                roots.add(Path.of(uri));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The files under assets/&lt;ns&gt;/&lt;dir&gt;/ whose id passes the filter; the first root wins a clash. */
    @Override
    public Map<class_2960, class_3298> method_14488(String dir, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> out = new TreeMap<>();
        for (Map.Entry<class_2960, Path> e : files(dir)) {
            // On a clash the entry from the root earliest on the class path is kept, whereas the
            // game's resource manager lets the enabled resource pack of highest priority override
            // the lower ones.
            if (filter.test(e.getKey())) out.putIfAbsent(e.getKey(), new class_3298(e.getValue()));
        }
        return out;
    }

    /** Every file under assets/&lt;ns&gt;/&lt;dir&gt;/ of every root, in class-path order (stand-in helper). */
    List<Map.Entry<class_2960, Path>> files(String dir) {
        List<Map.Entry<class_2960, Path>> out = new ArrayList<>();
        try {
            for (Path root : roots) {
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        if (!Files.isDirectory(ns.resolve(dir))) continue;
                        try (Stream<Path> walk = Files.walk(ns.resolve(dir))) {
                            walk.filter(Files::isRegularFile).sorted().forEach(p -> {
                                class_2960 id = class_2960.method_12829(ns.getFileName().toString().replace("/", "")
                                        + ":" + ns.relativize(p).toString().replace('\\', '/'));
                                if (id != null) out.add(Map.entry(id, p));
                            });
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
