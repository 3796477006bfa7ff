// Stand-in for Minecraft's InputUtil (intermediary class_3675): keys by GLFW code and by name ("key.keyboard.k",
// "key.mouse.left", or a number after the prefix: mouse buttons count from 1).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3675 {
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    private class_3675() {}

    /** The keyboard key of a GLFW key code. */
    public static class_306 method_15985(int keyCode, int scanCode) {
        // The scan code is ignored, and this stub has no scan-code key type, whereas the game
        // turns a key code of -1 into a key looked up by scan code.
        return class_307.field_1668.method_1447(keyCode);
    }

    /** Throws for a name of no known type, or an unknown name that is no number. */
    public static class_306 method_15981(String name) {
        for (class_307 type : class_307.values()) {
            if (name.startsWith(type.prefix + ".")) {
                String rest = name.substring(type.prefix.length() + 1);
                Integer code = type.codes.get(rest);
                return type.method_1447(code != null ? code : Integer.parseInt(rest) - type.offset);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public record class_306(String translationKey, class_307 type, int code) {
        public String method_1441() {
            return translationKey;
        }
    }

    public enum class_307 {
        field_1668("key.keyboard", 0, "unknown -1 space 32 apostrophe 39 comma 44 minus 45 period 46 slash 47 "
                + "semicolon 59 equal 61 left.bracket 91 backslash 92 right.bracket 93 grave.accent 96 world.1 161 "
                + "world.2 162 escape 256 enter 257 tab 258 backspace 259 insert 260 delete 261 right 262 left 263 "
                + "down 264 up 265 page.up 266 page.down 267 home 268 end 269 caps.lock 280 scroll.lock 281 "
                + "num.lock 282 "
                + "print.screen 283 pause 284 keypad.decimal 330 keypad.divide 331 keypad.multiply 332 "
                + "keypad.subtract 333 keypad.add 334 keypad.enter 335 keypad.equal 336 left.shift 340 "
                + "left.control 341 left.alt 342 left.win 343 right.shift 344 right.control 345 right.alt 346 "
                + "right.win 347 menu 348"),
        field_1672("key.mouse", 1, "left 0 right 1 middle 2");

        private final String prefix;
        private final int offset;
        private final Map<String, Integer> codes = new HashMap<>();
        private final Map<Integer, String> names = new HashMap<>();

        class_307(String prefix, int offset, String table) {
            this.prefix = prefix;
            this.offset = offset;
            String[] t = table.split(" ");
            for (int i = 0; i < t.length; i += 2) put(t[i], Integer.parseInt(t[i + 1]));
            if (offset == 0) {
                for (char c = 'a'; c <= 'z'; c++) put(String.valueOf(c), c - 32);
                for (int i = 0; i <= 9; i++) {
                    put(String.valueOf(i), 48 + i);
                    put("keypad." + i, 320 + i);
                }
                for (int i = 1; i <= 25; i++) put("f" + i, 289 + i);
            }
        }

        private void put(String name, int code) {
            codes.put(name, code);
            names.put(code, name);
        }

        /**
         * Each call builds a new record, so two keys are equal only by value, whereas the game
         * hands out one cached key per type and code.
         */
        public class_306 method_1447(int code) {
            return new class_306(prefix + "." + names.getOrDefault(code, String.valueOf(code + offset)), this, code);
        }
    }
}
