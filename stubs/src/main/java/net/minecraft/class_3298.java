// Stand-in for Minecraft's Resource (intermediary class_3298): one resource file, opened as text.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class class_3298 {
    private final Path path;

    class_3298(Path path) {
        this.path = path;
    }

    public BufferedReader method_43039() throws IOException {
        return Files.newBufferedReader(path);
    }
}
