// Stand-in for Minecraft's ItemStringReader (intermediary class_2291): reads `ns:item[name=value,...]` as written in
// commands. It knows the components custom_name ('json text'), lore (['json text',...]), custom_model_data (an int),
// enchantment_glint_override (true or false) and profile ({properties:[{name:"textures",value:"..."}]}); anything else
// fails.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_2291 {
    private static final String ID_CHARS = "_:./+-";

    private final class_7225.class_7874 registries;

    public class_2291(class_7225.class_7874 registries) {
        this.registries = registries;
    }

    /**
     * Unlike the game's reader, the result carries only the component changes and not the item,
     * and only these five components are known, where the game accepts every registered component
     * type.
     */
    public class_7215 method_9789(StringReader r) throws CommandSyntaxException {
        String name = token(r, ID_CHARS);
        class_2960 id = class_2960.method_12829(name);
        class_1792 item = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null) throw error(r, "Unknown item '" + name + "'");
        class_9326 changes = new class_9326();
        if (r.canRead() && r.peek() == '[') {
            r.skip();
            while (r.canRead() && r.peek() != ']') {
                String component = token(r, ID_CHARS).replaceFirst("^minecraft:", "");
                expect(r, '=');
                Object value = value(r);
                // A component given twice overwrites the earlier value here; the game's reader
                // rejects a repeated component.
                switch (component) {
                    case "custom_name" -> changes.changes.put(class_9334.field_49631, text(r, value));
                    case "lore" -> {
                        List<class_2561> lines = new ArrayList<>();
                        if (!(value instanceof List<?> list)) throw error(r, "Expected a list of lore lines");
                        for (Object line : list) lines.add(text(r, line));
                        changes.changes.put(class_9334.field_49632, new class_9290(lines));
                    }
                    case "custom_model_data" -> {
                        try {
                            changes.changes.put(class_9334.field_49637,
                                    new class_9280(Integer.parseInt(String.valueOf(value))));
                        } catch (NumberFormatException e) {
                            throw error(r, "Expected an integer for custom_model_data");
                        }
                    }
                    case "enchantment_glint_override" -> {
                        if (!value.equals("true") && !value.equals("false")) throw error(r, "Expected true or false");
                        changes.changes.put(class_9334.field_49641, value.equals("true"));
                    }
                    // Only the textures value string is kept, where the game's profile component
                    // holds a whole game profile.
                    case "profile" -> changes.changes.put(class_9334.PROFILE_TEXTURES, textures(r, value));
                    default -> throw error(r, "Unknown component '" + component + "'");
                }
                if (!r.canRead() || r.peek() != ',') break;
                r.skip();
            }
            expect(r, ']');
        }
        return new class_7215(changes);
    }

    /** A quoted string, a [list], a {key:value} compound or a bare token. */
    private static Object value(StringReader r) throws CommandSyntaxException {
        // Values come from this small grammar, not the game's SNBT reader, so bare tokens hold
        // only letters, digits and _:./+- and numbers stay strings.
        if (!r.canRead()) throw error(r, "Expected a value");
        char c = r.peek();
        if (c == '[' || c == '{') {
            r.skip();
            char close = c == '[' ? ']' : '}';
            List<Object> list = new ArrayList<>();
            Map<String, Object> compound = new HashMap<>();
            while (r.canRead() && r.peek() != close) {
                if (c == '[') {
                    list.add(value(r));
                } else {
                    String key = token(r, "_.+-");
                    expect(r, ':');
                    compound.put(key, value(r));
                }
                if (!r.canRead() || r.peek() != ',') break;
                r.skip();
            }
            expect(r, close);
            return c == '[' ? list : compound;
        }
        if (c != '"' && c != '\'') return token(r, ID_CHARS);
        r.skip();
        StringBuilder sb = new StringBuilder();
        while (r.canRead() && r.peek() != c) {
            char ch = r.read();
            if (ch == '\\' && r.canRead()) ch = r.read();
            sb.append(ch);
        }
        expect(r, c);
        return sb.toString();
    }

    private static String token(StringReader r, String extra) {
        StringBuilder sb = new StringBuilder();
        while (r.canRead() && (Character.isLetterOrDigit(r.peek()) || extra.indexOf(r.peek()) >= 0)) {
            sb.append(r.read());
        }
        return sb.toString();
    }

    private class_2561 text(StringReader r, Object json) throws CommandSyntaxException {
        try {
            return class_2561.class_2562.method_10877((String) json, registries);
        } catch (RuntimeException e) {
            throw error(r, "Malformed text component: " + json);
        }
    }

    private static String textures(StringReader r, Object profile) throws CommandSyntaxException {
        if (profile instanceof Map<?, ?> m && m.get("properties") instanceof List<?> properties) {
            for (Object p : properties) {
                if (p instanceof Map<?, ?> q && "textures".equals(q.get("name")) && q.get("value") instanceof String v) {
                    return v;
                }
            }
        }
        throw error(r, "Expected a profile with a textures property");
    }

    private static void expect(StringReader r, char c) throws CommandSyntaxException {
        if (!r.canRead() || r.peek() != c) throw error(r, "Expected '" + c + "'");
        r.skip();
    }

    private static CommandSyntaxException error(StringReader r, String message) {
        return new CommandSyntaxException(message + " at position " + r.getCursor());
    }

    public record class_7215(class_9326 comp_2439) {
    }
}
