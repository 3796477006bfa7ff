// Stand-in for Minecraft's ControlsListWidget (intermediary class_459): the Key Binds screen's list, built in its
// constructor as the game builds it: the options' mappings copied and sorted, a header whenever the category changes,
// then an entry per mapping with its name, an edit button showing the bound key and a Reset button, active while the
// mapping is off its default key, that sets it back. Rows are 20 high from y 32; nothing scrolls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class class_459 extends class_339 {
    private static final int ROW = 20;

    private final class_310 client;
    private final List<class_461> entries = new ArrayList<>();

    public class_459(class_6599 parent, class_310 client) {
        this.client = client;
        this.width = parent.field_22789;
        this.y = 32;
        class_304[] mappings = ArrayUtils.clone(client.field_1690.field_1839);
        Arrays.sort(mappings);
        String category = null;
        for (class_304 mapping : mappings) {
            String c = mapping.method_1423();
            if (!c.equals(category)) {
                category = c;
                entries.add(new class_460(class_2561.method_43471(c)));
            }
            entries.add(new class_462(mapping, class_2561.method_43471(mapping.method_1431())));
        }
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_461 e : entries) e.render(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int row = (int) Math.floor((mouseY - y) / ROW);
        return row >= 0 && row < entries.size() && entries.get(row).click(mouseX, mouseY, button);
    }

    /** One row, placed below those added before it. */
    abstract class class_461 {
        final int top = y + entries.size() * ROW;

        abstract void render(class_332 g, int mouseX, int mouseY, float delta);

        boolean click(double mouseX, double mouseY, int button) {
            return false;
        }
    }

    /** A category's header, centred. */
    final class class_460 extends class_461 {
        private final class_2561 text;

        class_460(class_2561 text) {
            this.text = text;
        }

        @Override
        void render(class_332 g, int mouseX, int mouseY, float delta) {
            g.method_27534(client.field_1772, text, width / 2, top + 6, 0xFFFFFFFF);
        }
    }

    /** A mapping: its name, its bound key and Reset. */
    final class class_462 extends class_461 {
        private final class_304 mapping;
        private final class_2561 name;
        private final class_4185 reset;

        class_462(class_304 mapping, class_2561 name) {
            this.mapping = mapping;
            this.name = name;
            this.reset = class_4185.method_46430(class_2561.method_43471("controls.reset"), b -> {
                mapping.method_1422(mapping.method_1429());
                class_304.method_1426();
            }).method_46434(width / 2 + 100, top, 50, 20).method_46431();
        }

        @Override
        void render(class_332 g, int mouseX, int mouseY, float delta) {
            g.method_51439(client.field_1772, name, width / 2 - 150, top + 6, 0xFFFFFFFF, true);
            class_4185.method_46430(class_2561.method_43471(mapping.method_1428()), b -> { })
                    .method_46434(width / 2 + 20, top, 75, 20).method_46431().method_25394(g, mouseX, mouseY, delta);
            reset.field_22763 = !mapping.method_1427();
            reset.method_25394(g, mouseX, mouseY, delta);
        }

        @Override
        boolean click(double mouseX, double mouseY, int button) {
            reset.field_22763 = !mapping.method_1427();
            return reset.method_25402(mouseX, mouseY, button);
        }
    }
}
