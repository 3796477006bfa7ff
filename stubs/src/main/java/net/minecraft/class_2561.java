// Stand-in for Minecraft's Text (intermediary class_2561): literal and translatable text; class_2562 reads JSON text.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.function.BiConsumer;

public interface class_2561 extends class_5348 {
    class_2583 method_10866();

    class_5250 method_27661();

    /** Hands out each piece of the text in order with its effective style (stand-in helper). */
    void visit(BiConsumer<class_2583, String> out, class_2583 parent);

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, s) -> sb.append(s), class_2583.field_24360);
        return sb.toString();
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    /** JSON text: a string, an array (the rest appended to the first) or an object. */
    final class class_2562 {
        private class_2562() {}

        /**
         * The registries argument is ignored by this stub.
         */
        public static class_5250 method_10877(String json, class_7225.class_7874 registries) {
            return parse(JsonParser.parseString(json));
        }

        private static class_5250 parse(JsonElement e) {
            if (e.isJsonPrimitive()) return method_43470(e.getAsString());
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                if (a.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                class_5250 first = parse(a.get(0));
                for (int i = 1; i < a.size(); i++) first.method_10852(parse(a.get(i)));
                return first;
            }
            JsonObject o = e.getAsJsonObject();
            class_5250 t;
            if (o.has("text")) {
                t = method_43470(o.get("text").getAsString());
            } else if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement w = with.get(i);
                    args[i] = w.isJsonPrimitive() ? w.getAsString() : parse(w);
                }
                t = method_43469(o.get("translate").getAsString(), args);
            } else {
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            class_2583 s = class_2583.field_24360;
            if (o.has("color")) s = s.method_36139(color(o.get("color").getAsString()));
            if (o.has("bold")) s = s.method_10982(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.method_10978(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.method_30938(o.get("underlined").getAsBoolean());
            if (o.has("font")) s = s.method_27704(class_2960.method_60654(o.get("font").getAsString()));
            t.method_10862(s);
            if (o.has("extra")) {
                for (JsonElement x : o.getAsJsonArray("extra")) t.method_10852(parse(x));
            }
            return t;
        }

        private static int color(String c) {
            if (c.startsWith("#")) return Integer.parseInt(c.substring(1), 16);
            for (class_124 f : class_124.values()) {
                if (f.jsonName.equals(c)) return f.rgb;
            }
            throw new JsonParseException("Invalid color name: " + c);
        }
    }
}
