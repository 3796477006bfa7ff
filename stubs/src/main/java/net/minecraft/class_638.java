// Stand-in for Minecraft's ClientWorld (intermediary class_638): the flat client level; a new one is a level change.
package net.minecraft;

public class class_638 extends class_1937 {
    @Override
    public class_631 method_8398() {
        return chunks;
    }
}
