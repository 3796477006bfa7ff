// Stand-in for Minecraft's MutableText (intermediary class_5250): literal or translatable content, a style, siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /**
     * Only the formatting's colour is applied in this stub; in Minecraft, formatting such as bold
     * or italic also sets that modifier on the style.
     */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_36139(formatting.rgb));
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args).method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public void visit(BiConsumer<class_2583, String> out, class_2583 parent) {
        class_2583 s = style.method_27702(parent);
        out.accept(s, literal != null ? literal : class_1074.method_4662(key, args));
        for (class_2561 c : siblings) c.visit(out, s);
    }
}
