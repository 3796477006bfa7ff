// Stand-in for Minecraft's TextureManager (intermediary class_1060): records registrations and releases.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1060 {
    /** "register &lt;id&gt; &lt;w&gt;x&lt;h&gt;" and "release &lt;id&gt;", in order (host). */
    public final List<String> log = new ArrayList<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1011 image = ((class_1043) texture).image;
        log.add("register " + id + " " + image.method_4307() + "x" + image.method_4323());
    }

    public void method_4615(class_2960 id) {
        log.add("release " + id);
    }
}
