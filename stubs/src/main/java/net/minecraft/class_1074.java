// Stand-in for Minecraft's I18n (intermediary class_1074): en_us translations from every assets/*/lang/en_us.json on
// the class path; `%s` and `%n$s` take the arguments, a missing key shows itself.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_1074 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> table;

    private class_1074() {}

    public static String method_4662(String key, Object... args) {
        Matcher m = ARG.matcher(table().getOrDefault(key, key));
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String r = "%";
            if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes empty text here; Minecraft's I18n formats with
                // String.format and returns a format-error string instead.
                Object a = i < args.length ? args[i] : "";
                r = a instanceof class_2561 t ? t.getString() : String.valueOf(a);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        return m.appendTail(sb).toString();
    }

    private static synchronized Map<String, String> table() {
        // Built once and never rebuilt, unlike the game, which reloads translations with
        // resources.
        if (table == null) {
            table = new HashMap<>();
            for (Map.Entry<class_2960, Path> e : new ClassPathResourceManager().files("lang")) {
                if (!e.getKey().method_12832().equals("lang/en_us.json")) continue;
                try (Reader r = Files.newBufferedReader(e.getValue())) {
                    JsonParser.parseReader(r).getAsJsonObject().entrySet()
                            .forEach(t -> table.put(t.getKey(), t.getValue().getAsString()));
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        }
        return table;
    }
}
