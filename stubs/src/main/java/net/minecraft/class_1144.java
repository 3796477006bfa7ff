// Stand-in for Minecraft's SoundManager (intermediary class_1144): plays nothing, records each sound.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** Each sound played, as "&lt;id&gt; &lt;pitch&gt; &lt;volume&gt;" (host). */
    public final List<String> played = new ArrayList<>();

    public void method_4873(class_1113 instance) {
        class_1109 sound = (class_1109) instance;
        played.add(sound.id + " " + sound.pitch + " " + sound.volume);
    }
}
