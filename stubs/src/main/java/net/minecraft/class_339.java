// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a positioned widget a screen holds and draws;
// an inactive one takes no clicks.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_53533(int height) {
        this.height = height;
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_48579(g, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
