/*
 * Checks server images from offer to draw. The client asks with resourceWant for entries it has no
 * copy of, joins the chunks, checks the bytes against the offered SHA-256, and registers a texture
 * and writes a disk cache file named by that hash. It releases the texture on disconnect. run()
 * combines the packets sent with the texture manager's register and release log, so one list shows
 * both.
 */
package com.sytalin.vellum.client.res;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.vellum.client.Host;
import com.sytalin.vellum.client.net.VellumPackets;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class ServerImageTest {
    private static final HexFormat HEX = HexFormat.of();

    private static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty ARGB image is enough; only its size and bytes are compared.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static String want(String... ids) {
        return HEX.formatHex(VellumPackets.resourceWant(List.of(ids)).data());
    }

    /** What the commands sent and what they registered or released. */
    private static List<String> run(String... commands) {
        // Only log entries added during these commands are returned.
        List<String> tex = class_310.method_1551().method_1531().log;
        int from = tex.size();
        List<String> out = new ArrayList<>(Host.sent(Host.run(commands)));
        out.addAll(tex.subList(from, tex.size()));
        return out;
    }

    /** Job 13. */
    @Test
    void offeredImageIsFetchedRegisteredCachedAndDrawn() throws IOException {
        Host.rejoin();
        byte[] png = png(3, 2);
        byte[] sha = VellumResources.sha256(png);
        String offer = "s2c " + resourceOffer(res("Logo", sha, png.length, "image/png"));
        String open = "s2c " + sceneOpen(scene(1, "\"T\"", 100, 80, "",
                image("i", 0, 0, 30, 20, "server:Logo", 0xffffffff, 0),
                texture("t", 40, 0, 6, 4, "server:Logo", 0, 0, 3, 2, 3, 2)));
        // Before the offer, nothing under vellum_server is drawn.
        assertTrue(Host.run(open, "render").stream().noneMatch(l -> l.contains("vellum_server")));
        assertEquals(List.of(want("Logo")), run(offer));
        int half = png.length / 2;
        // The texture is registered once, after the second chunk completes the offered length.
        assertEquals(List.of("register vellum_server:logo.4c6f676f 3x2"), run(
                "s2c " + resourceChunk("Logo", 0, png.length, Arrays.copyOf(png, half)),
                "s2c " + resourceChunk("Logo", half, png.length, Arrays.copyOfRange(png, half, png.length))));
        assertTrue(Files.isRegularFile(Host.GAME_DIR.resolve("config/vellum-cache/" + HEX.formatHex(sha) + ".png")));
        // Both the image and the texture element now draw the registered texture.
        assertEquals(2, Host.run("render").stream().filter(l -> l.startsWith("texture vellum_server:logo.4c6f676f ")).count());
        assertTrue(run("disconnect", "join localhost").contains("release vellum_server:logo.4c6f676f"));
        // The same image offered on the new connection comes from the disk cache without asking.
        assertEquals(List.of("register vellum_server:logo.4c6f676f 3x2"), run(offer));
    }

    /** Entries failing a check are dropped before they are charged; the 8 MiB budget then takes 32 full-size images. */
    @Test
    void badOffersAreDroppedAndBudgetCapsTheRest() {
        Host.rejoin();
        byte[] sha = new byte[32];
        List<Res> entries = new ArrayList<>(List.of(res("gif", sha, 10, "image/gif"),
                res("big", sha, VellumResources.MAX_BYTES + 1, "image/png"),
                res("short", new byte[31], 10, "image/png"), res("", sha, 10, "image/png")));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i <= 32; i++) {
            entries.add(res("b" + i, sha, VellumResources.MAX_BYTES, "image/png"));
            if (i < 32) ids.add("b" + i);
        }
        // Of the 33 full-size entries only b0 to b31 are wanted.
        assertEquals(List.of(want(ids.toArray(String[]::new))), run("s2c " + resourceOffer(entries.toArray(Res[]::new))));
    }

    /** A chunk out of order drops the whole transfer; bytes that miss the offered hash are not registered. */
    @Test
    void badChunkAndHashMismatchRegisterNothing() throws IOException {
        Host.rejoin();
        byte[] png = png(2, 2);
        int n = png.length;
        run("s2c " + resourceOffer(res("a", VellumResources.sha256(png), n, "image/png"), res("c", new byte[32], n, "image/png")));
        // After the out-of-order chunk, the chunk at 0 does not restart the transfer. c's bytes
        // don't match its offered hash, so nothing is registered.
        assertEquals(List.of(), run("s2c " + resourceChunk("a", 1, n, png), "s2c " + resourceChunk("a", 0, n, png),
                "s2c " + resourceChunk("c", 0, n, png)));
    }
}
