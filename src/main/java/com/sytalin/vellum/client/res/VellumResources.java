/*
 * Keeps a client-side store of PNG images that the server offers by id, fetches or reuses them,
 * and registers each one as a drawable texture under the vellum_server namespace. onOffer checks
 * each offered entry, skips ids already loaded with the same hash, charges a per-connection byte
 * budget, then tries the disk cache before asking the server for the rest. onChunk assembles the
 * requested bytes in order, checks the SHA-256, registers the image and writes it to the cache.
 * The LOADED, PENDING and budget state is shared static state, and reset() clears all of it.
 */
package com.sytalin.vellum.client.res;

import com.sytalin.vellum.client.net.V8Message;
import com.sytalin.vellum.client.net.VellumNet;
import com.sytalin.vellum.client.net.VellumPackets;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VellumResources {
    private static final Logger LOGGER = LoggerFactory.getLogger("VellumResources");

    public static final String MIME_PNG = "image/png";
    /**
     * Limit for offered sizes, cached file sizes and bytes passed to register.
     */
    public static final int MAX_BYTES = 256 * 1024;
    public static final int MAX_DIM = 512;
    /**
     * Cap on the sum of offered sizes charged in budgetUsed until reset() runs.
     */
    public static final long MAX_PER_CONNECTION = 8L * 1024 * 1024;
    public static final String NAMESPACE = "vellum_server";
    public static final String REF_PREFIX = "server:";

    /**
     * The eight-byte PNG signature that pngDimensions compares byte for byte.
     */
    private static final byte[] PNG_MAGIC = {(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    /**
     * sha holds the lowercase hex digest from HexFormat.of(), so it can be compared with the hex
     * built in onOffer.
     */
    public record Loaded(class_2960 texture, int width, int height, String sha) {}
    private record Pending(String id, byte[] sha, int size, ByteArrayOutputStream data) {}

    /**
     * Keyed by the bare offered id, without the "server:" prefix.
     */
    private static final Map<String, Loaded> LOADED = new HashMap<>();
    /**
     * Transfers that have been requested but are not yet complete, keyed by id.
     */
    private static final Map<String, Pending> PENDING = new HashMap<>();
    private static long budgetUsed = 0;
    /**
     * Stays null until init runs, and the cache read and write then do nothing.
     */
    private static Path cacheDir;

    private VellumResources() {}

    public static void init(Path configDir) { cacheDir = configDir.resolve("vellum-cache"); }

    /**
     * "server:logo" looks up the id "logo"; refs without the prefix give null.
     */
    public static Loaded get(String ref) {
        if (ref == null || !ref.startsWith(REF_PREFIX)) return null;
        return LOADED.get(ref.substring(REF_PREFIX.length()));
    }

    public static boolean isServerRef(String ref) {
        return ref != null && ref.startsWith(REF_PREFIX);
    }

    /**
     * A server ref resolves only once its image is loaded; any other string goes to
     * class_2960.method_12829.
     */
    public static class_2960 resolveTexture(String texture) {
        if (isServerRef(texture)) {
            Loaded l = get(texture);
            return l == null ? null : l.texture();
        }
        return texture == null ? null : class_2960.method_12829(texture);
    }

    /**
     * Builds the same key that register uses for an id, so callers can know it before the image
     * arrives.
     */
    public static class_2960 textureIdFor(String ref) {
        String id = isServerRef(ref) ? ref.substring(REF_PREFIX.length()) : ref;
        return class_2960.method_60655(NAMESPACE, sanitise(id));
    }

    /**
     * Keys outside NAMESPACE count as drawable; inside it, only keys owned by a loaded image
     * count, found by a linear scan.
     */
    public static boolean isDrawable(class_2960 rl) {
        if (rl == null) return false;
        if (!NAMESPACE.equals(rl.method_12836())) return true;
        for (Loaded l : LOADED.values()) if (l.texture().equals(rl)) return true;
        return false;
    }

    public static void onOffer(V8Message.ResourceOffer offer) {
        List<String> want = new ArrayList<>();
        for (V8Message.ResourceEntry e : offer.entries()) {
            String problem = validateOffer(e);
            if (problem != null) {
                LOGGER.warn("Vellum: dropping offered resource '{}': {}", e.id(), problem);
                continue;
            }
            String hex = HexFormat.of().formatHex(e.sha256());
            Loaded existing = LOADED.get(e.id());
            // An id reloaded with the same hash needs no work, and nothing is charged to the
            // budget.
            if (existing != null && existing.sha().equals(hex)) continue;   // already applied
            // The budget is charged before the cache is tried, so cache hits count against it too.
            if (budgetUsed + e.size() > MAX_PER_CONNECTION) {
                LOGGER.warn("Vellum: dropping resource '{}': per-connection image budget (8 MiB) exhausted", e.id());
                continue;
            }
            budgetUsed += e.size();
            byte[] cached = readCache(hex, e.sha256());
            // If the cached bytes fail to register, the entry falls through and is requested from
            // the server.
            if (cached != null && register(e.id(), cached, hex)) continue;
            // The buffer starts at the offered size, which onChunk treats as the exact total to
            // expect.
            PENDING.put(e.id(), new Pending(e.id(), e.sha256(), e.size(), new ByteArrayOutputStream(e.size())));
            want.add(e.id());
        }
        // All missing ids go out in one request packet.
        if (!want.isEmpty()) VellumNet.send(VellumPackets.resourceWant(want));
    }

    /**
     * Chunks must arrive in order: with size 1000 and 600 bytes received, the next chunk needs
     * total 1000, offset 600 and at most 400 bytes.
     */
    public static void onChunk(V8Message.ResourceChunk chunk) {
        Pending p = PENDING.get(chunk.id());
        if (p == null) return;                                    // unsolicited, ignore
        if (chunk.total() != p.size() || chunk.offset() != p.data().size()
                || p.data().size() + chunk.data().length > p.size()) {
            LOGGER.warn("Vellum: dropping resource '{}': out-of-order or oversized chunk (offset {}, total {})",
                    chunk.id(), chunk.offset(), chunk.total());
            // Removing the entry makes any later chunks for this id fall into the unsolicited
            // case.
            PENDING.remove(chunk.id());
            return;
        }
        p.data().writeBytes(chunk.data());
        if (p.data().size() < p.size()) return;                   // more chunks to come
        // The entry is removed before the hash check, so a mismatch also ends the transfer.
        PENDING.remove(chunk.id());
        byte[] bytes = p.data().toByteArray();
        byte[] actual = sha256(bytes);
        if (!Arrays.equals(actual, p.sha())) {
            LOGGER.warn("Vellum: dropping resource '{}': sha256 mismatch", chunk.id());
            return;
        }
        String hex = HexFormat.of().formatHex(actual);
        // Only bytes that decode and register are written to the cache.
        if (register(chunk.id(), bytes, hex)) writeCache(hex, bytes);
    }

    /**
     * Releases each registered texture, ignoring errors, then forgets all loaded and pending
     * entries and restores the full budget.
     */
    public static void reset() {
        var mc = class_310.method_1551();
        for (Loaded l : LOADED.values()) {
            try { mc.method_1531().method_4615(l.texture()); } catch (Exception ignored) {}
        }
        LOADED.clear();
        PENDING.clear();
        budgetUsed = 0;
    }

    // ---- pure helpers ----

    public static String validateOffer(V8Message.ResourceEntry e) {
        // Returns null when the entry is acceptable, or else the first failing reason, checking
        // mime, size, hash length and id in that order.
        if (!MIME_PNG.equals(e.mime())) return "unsupported mime " + e.mime();
        if (e.size() <= 0 || e.size() > MAX_BYTES) return "size " + e.size() + " outside 1.." + MAX_BYTES;
        if (e.sha256() == null || e.sha256().length != 32) return "sha256 must be 32 bytes";
        if (e.id() == null || e.id().isEmpty()) return "empty id";
        return null;
    }

    /** {w, h} from a PNG IHDR, or null if bytes do not start with the PNG signature and an IHDR chunk. */
    public static int[] pngDimensions(byte[] bytes) {
        // 24 bytes cover the 8-byte signature, the 4-byte chunk length, the 4-byte type and the
        // two 4-byte dimensions.
        if (bytes == null || bytes.length < 24) return null;
        for (int i = 0; i < PNG_MAGIC.length; i++) if (bytes[i] != PNG_MAGIC[i]) return null;
        // first chunk must be IHDR (type at 12..15), dims at 16..23
        if (bytes[12] != 'I' || bytes[13] != 'H' || bytes[14] != 'D' || bytes[15] != 'R') return null;
        return new int[]{readInt(bytes, 16), readInt(bytes, 20)};
    }

    public static String sanitise(String id) {
        StringBuilder sb = new StringBuilder(id.length());
        // Locale.ROOT keeps lowercasing independent of the user's locale. An id that changes keeps
        // its UTF-8 bytes in hex after a dot, so two ids never share a texture: "My Icon!" becomes
        // "my_icon_.4d792049636f6e21".
        for (char c : id.toLowerCase(Locale.ROOT).toCharArray())
            sb.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '/' || c == '.' || c == '_' || c == '-'
                    ? c : '_');
        String s = sb.length() == 0 ? "_" : sb.toString();
        return s.equals(id) ? s : s + "." + HexFormat.of().formatHex(id.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns a 32-byte digest; the checked lookup exception becomes an unchecked one.
     */
    public static byte[] sha256(byte[] bytes) {
        try { return MessageDigest.getInstance("SHA-256").digest(bytes); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * Reads a big-endian int; the masks stop sign extension, so bytes 00 00 02 00 give 512.
     */
    private static int readInt(byte[] b, int o) {
        return ((b[o] & 0xff) << 24) | ((b[o + 1] & 0xff) << 16) | ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
    }

    /**
     * Returns true only after the image is decoded, registered and recorded in LOADED; callers use
     * false to skip the cache write or to fall back to a download.
     */
    private static boolean register(String id, byte[] bytes, String hex) {
        if (bytes.length > MAX_BYTES) { LOGGER.warn("Vellum: dropping resource '{}': {} bytes > {}", id, bytes.length, MAX_BYTES); return false; }
        int[] dims = pngDimensions(bytes);
        if (dims == null) { LOGGER.warn("Vellum: dropping resource '{}': not a PNG", id); return false; }
        // Header dimensions are checked against MAX_DIM before any decoding happens.
        if (dims[0] <= 0 || dims[1] <= 0 || dims[0] > MAX_DIM || dims[1] > MAX_DIM) {
            LOGGER.warn("Vellum: dropping resource '{}': {}x{} exceeds {}x{}", id, dims[0], dims[1], MAX_DIM, MAX_DIM);
            return false;
        }
        try {
            class_1011 image = class_1011.method_49277(bytes);
            class_2960 rl = class_2960.method_60655(NAMESPACE, sanitise(id));
            class_310.method_1551().method_1531()
                    .method_4616(rl, new class_1043(image));
            // Width and height come from the decoded image, not from the header.
            LOADED.put(id, new Loaded(rl, image.method_4307(), image.method_4323(), hex));
            return true;
        } catch (Exception ex) {
            LOGGER.warn("Vellum: dropping resource '{}': decode failed ({})", id, ex.toString());
            return false;
        }
    }

    // ---- disk cache ----

    private static byte[] readCache(String hex, byte[] expectedSha) {
        if (cacheDir == null) return null;
        Path f = cacheDir.resolve(hex + ".png");
        try {
            // The size is checked before reading, so an oversized file is never loaded into
            // memory.
            if (!Files.isRegularFile(f) || Files.size(f) > MAX_BYTES) return null;
            byte[] bytes = Files.readAllBytes(f);
            // A file whose content hash does not match is ignored but left on disk.
            return Arrays.equals(sha256(bytes), expectedSha) ? bytes : null;
        } catch (Exception e) { return null; }
    }

    private static void writeCache(String hex, byte[] bytes) {
        if (cacheDir == null) return;
        try {
            Files.createDirectories(cacheDir);
            // Writing to a temporary name and then moving it means the .png name only appears once
            // the bytes are fully written.
            Path tmp = cacheDir.resolve(hex + ".png.tmp");
            Files.write(tmp, bytes);
            Files.move(tmp, cacheDir.resolve(hex + ".png"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A failed cache write is logged at debug level only; the image is already registered.
            LOGGER.debug("Vellum: could not write image cache ({})", e.toString());
        }
    }
}
