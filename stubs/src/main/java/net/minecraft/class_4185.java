// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a labelled button; while active, a left click inside
// it, or Enter or Space while it has focus, presses it; an inactive one draws greyed out and takes no clicks.
package net.minecraft;

public class class_4185 extends class_339 {
    private static final class_2960 SPRITE = class_2960.method_60655("minecraft", "widget/button");
    private static final class_2960 DISABLED = class_2960.method_60655("minecraft", "widget/button_disabled");

    private final class_2561 message;
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(new class_4185(message, onPress));
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        // The game also draws a highlighted sprite while the button is hovered or focused; this
        // stub draws only the enabled or disabled one.
        g.method_52706(field_22763 ? SPRITE : DISABLED, x, y, width, height);
        g.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        onPress.onPress(this);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Unlike the game, which ignores keys on an inactive button, this stub presses even when
        // field_22763 is false.
        if (keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_4185 button;

        private class_7840(class_4185 button) {
            this.button = button;
            button.width = 150;
            button.height = 20;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return button;
        }
    }
}
