// Stand-in for Minecraft's ConfirmLinkScreen (intermediary class_407): asks before opening a link; closing it returns
// to the screen it was opened over.
package net.minecraft;

public class class_407 extends class_437 {
    /** The link asked about (host). */
    public final String url;
    private final class_437 parent;

    private class_407(class_437 parent, String url) {
        super(class_2561.method_43471("chat.link.confirmTrusted"));
        this.parent = parent;
        this.url = url;
    }

    public static void method_49623(class_437 parent, String url) {
        class_310.method_1551().method_1507(new class_407(parent, url));
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
