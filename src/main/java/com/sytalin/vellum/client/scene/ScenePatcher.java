/*
 * Produces updated scene trees from patches without changing the input. apply works through each
 * patch and matches nodes by id at any depth using mapList and descend. Only the containers on the
 * path to a change are rebuilt, and every untouched subtree is shared. Copy-on-write is signalled
 * by reference identity: an unchanged list or node comes back as the same instance, so apply
 * returns the original scene when nothing matched. A second group stamps out echo rows from a
 * template, using withId for leaf clones, and find looks up an id in the same traversal order.
 */
package com.sytalin.vellum.client.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies {@link VPatch}es to a {@link VScene} producing a NEW immutable scene. Every
 * path-copy keys on the node {@code id} regardless of node shape, so any id can be
 * appended to / replaced / removed / text-set wherever it is nested.
 */
public final class ScenePatcher {

    private ScenePatcher() {}

    /**
     * Patches are applied in list order, each against the scene produced by the previous one, so a
     * later Remove can delete a node an earlier Append added; an empty list returns the input
     * scene itself.
     */
    public static VScene apply(VScene scene, List<VPatch> patches) {
        VScene working = scene;
        for (VPatch p : patches) working = apply(working, p);
        return working;
    }

    /**
     * Every node whose id matches is affected, not just the first, because mapList keeps scanning
     * after a hit. A ScrollEnd patch never changes the scene here: it either has an empty id or
     * falls through to the final else and returns the scene unchanged.
     */
    public static VScene apply(VScene scene, VPatch patch) {
        List<VScene.Node> root = scene.root(), next;
        if (patch instanceof VPatch.Append a) {
            if (a.parentId().isEmpty()) {
                // Root appends always build a new list, so even an empty node list yields a new
                // scene through withRoot.
                next = new ArrayList<>(root); next.addAll(a.nodes());
            } else {
                // If no node has the parent id, the list comes back identical and the scene is
                // returned as is. A matching non-container is passed back unchanged by appendTo.
                // The rebuilt container is not searched again, so a nested node with the same id
                // is not appended to as well.
                next = mapList(root, n -> !n.id().equals(a.parentId()) ? n : appendTo(n, a.nodes()));
            }
        } else {
            // Targeted patches with an empty id leave the scene untouched.
            if (targetId(patch).isEmpty()) return scene;
            // Replace swaps in r.node() without searching inside it, and Remove maps to null,
            // which mapList treats as dropping the node with its whole subtree. SetText only
            // matches TextField nodes, so another node type with that id is left alone and its
            // children are still searched.
            if (patch instanceof VPatch.Replace r)
                next = mapList(root, n -> !n.id().equals(r.nodeId()) ? n : r.node());
            else if (patch instanceof VPatch.Remove r)
                next = mapList(root, n -> !n.id().equals(r.nodeId()) ? n : null);
            else if (patch instanceof VPatch.SetText s)
                next = mapList(root, n -> (n instanceof VScene.TextField f && f.id().equals(s.nodeId()))
                        ? withValue(f, s.value()) : n);
            else return scene;
        }
        // mapList returns the very same root list when no node changed, so this identity check
        // skips building a new scene for patches that matched nothing.
        return next == root ? scene : scene.withRoot(next);
    }

    /** The node id a targeted patch addresses, or "" for patches that address nothing. */
    private static String targetId(final VPatch p) {
        if (p instanceof VPatch.Replace r) return r.nodeId();
        if (p instanceof VPatch.Remove r) return r.nodeId();
        if (p instanceof VPatch.SetText s) return s.nodeId();
        if (p instanceof VPatch.ScrollEnd s) return s.nodeId();
        // Only Append reaches this line, and apply handles Append before it asks for a target.
        return "";
    }

    // ---- Single-node add/update ---------------------------------------------------------

    /** Append {@code nodes} into container {@code n} (panel / scrolllist / animate). */
    public static VScene.Node appendTo(final VScene.Node n, final List<VScene.Node> nodes) {
        // Only Panel, ScrollList and Animate accept children here; Tabs and all leaves come back
        // unchanged at the end. Each child list is copied before adding, so the source node keeps
        // its old children.
        if (n instanceof VScene.Panel p) {
            final List<VScene.Node> c = new ArrayList<>(p.children()); c.addAll(nodes);
            return new VScene.Panel(p.id(), p.x(), p.y(), p.w(), p.h(), p.backgroundColor(), p.borderColor(), p.header(), c);
        }
        if (n instanceof VScene.ScrollList l) {
            final List<VScene.Node> c = new ArrayList<>(l.children()); c.addAll(nodes);
            // Trimming happens after appending, so overflow drops the oldest entries: maxItems 3
            // with 2 existing children plus 2 appended gives 4, and the first is dropped.
            return withChildren(l, trim(c, l.maxItems()));
        }
        if (n instanceof VScene.Animate a) {
            final List<VScene.Node> c = new ArrayList<>(a.children()); c.addAll(nodes);
            return withChildren(a, c);
        }
        return n;
    }

    /** Keep only the newest {@code maxItems} children (0 = unbounded); copies via subList. */
    public static List<VScene.Node> trim(final List<VScene.Node> c, final int maxItems) {
        // Any maxItems of zero or less counts as unbounded, and when no trimming is needed the
        // input list itself is returned rather than a copy. Example: size 5 with maxItems 2 keeps
        // indices 3 and 4.
        return (maxItems > 0 && c.size() > maxItems)
                ? new ArrayList<>(c.subList(c.size() - maxItems, c.size())) : c;
    }

    /**
     * Rebuilds a ScrollList with every field kept except the child list.
     */
    private static VScene.ScrollList withChildren(final VScene.ScrollList l,
            final List<VScene.Node> c) {
        return new VScene.ScrollList(l.id(), l.x(), l.y(), l.w(), l.h(), l.maxItems(),
                l.stickToBottom(), l.gap(), c);
    }

    /**
     * Rebuilds an Animate with every field kept except the child list.
     */
    private static VScene.Animate withChildren(final VScene.Animate a,
            final List<VScene.Node> c) {
        return new VScene.Animate(a.id(), a.x(), a.y(), a.w(), a.h(), a.preset(), a.delayMs(),
                a.durationMs(), a.loop(), a.amount(), a.seed(), c);
    }

    /**
     * Keeps every TextField field except the value, which comes from the SetText patch.
     */
    private static VScene.TextField withValue(final VScene.TextField f, final String v) {
        return new VScene.TextField(f.id(), f.x(), f.y(), f.w(), f.h(), v, f.placeholder(),
                f.backgroundColor(), f.borderColor(), f.textColor(), f.maxLength(), f.enabled(),
                f.submitOnEnter(), f.clearOnSubmit(), f.echoListId(), f.echoColor(),
                f.echoPrefix(), f.echoTemplate());
    }

    /**
     * Contract used by mapList: returning the same instance means no change and asks for the
     * node's children to be searched. Returning a different node replaces it without searching
     * further, and returning null deletes it.
     */
    @FunctionalInterface
    private interface NodeMap {
        VScene.Node map(VScene.Node n);
    }

    /**
     * Copy-on-write over one level: the output list is created only at the first index whose node
     * changed, seeded with the unchanged prefix, and each later surviving node is added. Example:
     * [A,B,C] with B mapped to B2 creates [A] at index 1, then adds B2 and C to give [A,B2,C].
     * With no change the original list is returned, so callers can compare by reference.
     */
    private static List<VScene.Node> mapList(final List<VScene.Node> list, final NodeMap fn) {
        List<VScene.Node> out = null;
        for (int i = 0; i < list.size(); i++) {
            final VScene.Node n = list.get(i);
            VScene.Node m = fn.map(n);
            // Only unchanged nodes are descended into, so a replaced or appended node's new
            // subtree is not mapped a second time.
            if (m == n) m = descend(n, fn);
            // A null result also differs from n, so a removal starts the copy and is then skipped
            // by the next line.
            if (m != n && out == null) out = new ArrayList<>(list.subList(0, i));
            if (out != null && m != null) out.add(m);
        }
        return out == null ? list : out;
    }

    /**
     * Applies the map one level deeper and rebuilds the container only when its child list came
     * back as a different instance. This keeps the identity signal intact all the way up to apply.
     */
    private static VScene.Node descend(final VScene.Node n, final NodeMap fn) {
        if (n instanceof VScene.Panel p) {
            final List<VScene.Node> c = mapList(p.children(), fn);
            return c == p.children() ? n : new VScene.Panel(p.id(), p.x(), p.y(), p.w(), p.h(),
                    p.backgroundColor(), p.borderColor(), p.header(), c);
        }
        if (n instanceof VScene.ScrollList l) {
            final List<VScene.Node> c = mapList(l.children(), fn);
            return c == l.children() ? n : withChildren(l, c);
        }
        if (n instanceof VScene.Animate a) {
            final List<VScene.Node> c = mapList(a.children(), fn);
            return c == a.children() ? n : withChildren(a, c);
        }
        if (n instanceof VScene.Tabs t) {
            // The tab list is copied on the first changed tab, and only changed tabs are rebuilt,
            // keeping their label and icon.
            List<VScene.Tab> tabs = null;
            for (int i = 0; i < t.tabs().size(); i++) {
                final VScene.Tab tab = t.tabs().get(i);
                final List<VScene.Node> c = mapList(tab.content(), fn);
                if (c != tab.content()) {
                    if (tabs == null) tabs = new ArrayList<>(t.tabs());
                    tabs.set(i, new VScene.Tab(tab.label(), tab.iconItemType(), c));
                }
            }
            return tabs == null ? n : new VScene.Tabs(t.id(), t.x(), t.y(), t.w(), t.h(), t.selectedIndex(), tabs);
        }
        return n;
    }

    // ---- Echo instantiation -------------------------------------------------------------

    /** Sentinel inside an echo RichText segment that the submitted text replaces. */
    public static final String ECHO_PLACEHOLDER = "{text}";

    /**
     * Stamp out one echo row: clone {@code template} with every {@code {text}} placeholder in
     * {@link VScene.RichText} segments replaced by {@code value}. Each cloned node with a
     * non-empty id gets the id suffix {@code "#" + n}.
     */
    public static List<VScene.Node> instantiateEcho(final List<VScene.Node> template,
            final String value, final int n) {
        // Every cloned node, nested ones included, gets the same suffix: with n 5 an id "row"
        // becomes "row#5". Empty ids stay empty.
        final String suffix = "#" + n;
        // A null value is treated as empty text, so placeholders are removed rather than filled.
        final String v = value == null ? "" : value;
        final List<VScene.Node> out = new ArrayList<>(template.size());
        for (final VScene.Node node : template) out.add(copyEcho(node, v, suffix));
        return out;
    }

    /**
     * Containers are rebuilt with fresh child lists by recursion, so the row does not share
     * container lists with the template. Only RichText segments receive text substitution; other
     * nodes just get the suffixed id.
     */
    private static VScene.Node copyEcho(final VScene.Node node, final String v, final String suffix) {
        final String id = node.id().isEmpty() ? "" : node.id() + suffix;
        if (node instanceof VScene.RichText r) {
            final List<VScene.Segment> segs = new ArrayList<>(r.segments().size());
            for (final VScene.Segment s : r.segments())
                segs.add(new VScene.Segment(s.kind(), s.text().replace(ECHO_PLACEHOLDER, v), s.color(), s.style()));
            return new VScene.RichText(id, r.x(), r.y(), r.w(), r.h(), segs, r.defaultColor(),
                    r.shadow(), r.scale(), r.typewriterCps());
        }
        if (node instanceof VScene.Panel p)
            return new VScene.Panel(id, p.x(), p.y(), p.w(), p.h(), p.backgroundColor(), p.borderColor(),
                    p.header(), copyEchoList(p.children(), v, suffix));
        if (node instanceof VScene.ScrollList l)
            return new VScene.ScrollList(id, l.x(), l.y(), l.w(), l.h(), l.maxItems(), l.stickToBottom(),
                    l.gap(), copyEchoList(l.children(), v, suffix));
        if (node instanceof VScene.Animate a)
            return new VScene.Animate(id, a.x(), a.y(), a.w(), a.h(), a.preset(), a.delayMs(),
                    a.durationMs(), a.loop(), a.amount(), a.seed(), copyEchoList(a.children(), v, suffix));
        // Tab entries carry no id of their own, so only the Tabs node and the nodes inside each
        // tab's content receive the suffix.
        if (node instanceof VScene.Tabs t) {
            final List<VScene.Tab> tabs = new ArrayList<>(t.tabs().size());
            for (final VScene.Tab tab : t.tabs())
                tabs.add(new VScene.Tab(tab.label(), tab.iconItemType(), copyEchoList(tab.content(), v, suffix)));
            return new VScene.Tabs(id, t.x(), t.y(), t.w(), t.h(), t.selectedIndex(), tabs);
        }
        // Leaf types end up here; a leaf with an empty id is returned as the same instance because
        // its id already equals "".
        return withId(node, id);
    }

    private static List<VScene.Node> copyEchoList(final List<VScene.Node> nodes,
            final String v, final String suffix) {
        final List<VScene.Node> out = new ArrayList<>(nodes.size());
        for (final VScene.Node c : nodes) out.add(copyEcho(c, v, suffix));
        return out;
    }

    /**
     * Returns n itself when the id already matches. Containers are rebuilt around their existing
     * child list, not a copy, and a type not listed here comes back unchanged with its old id.
     */
    public static VScene.Node withId(final VScene.Node n, final String id) {
        if (n.id().equals(id)) return n;
        if (n instanceof VScene.Label l) return new VScene.Label(id, l.x(), l.y(), l.w(), l.h(), l.text(), l.color(), l.shadow(), l.align(), l.scale());
        if (n instanceof VScene.Button b) return new VScene.Button(id, b.x(), b.y(), b.w(), b.h(), b.label(), b.backgroundColor(), b.hoverColor(), b.textColor(), b.enabled(), b.tooltip());
        if (n instanceof VScene.ItemSlot s) return new VScene.ItemSlot(id, s.x(), s.y(), s.w(), s.h(), s.item(), s.clickable());
        if (n instanceof VScene.ItemGrid g) return new VScene.ItemGrid(id, g.x(), g.y(), g.w(), g.h(), g.columns(), g.rows(), g.cellSize(), g.cells());
        if (n instanceof VScene.Texture t) return new VScene.Texture(id, t.x(), t.y(), t.w(), t.h(), t.texture(), t.u(), t.v(), t.regionW(), t.regionH(), t.textureW(), t.textureH());
        if (n instanceof VScene.NineSlice s) return new VScene.NineSlice(id, s.x(), s.y(), s.w(), s.h(), s.texture(), s.u(), s.v(), s.spriteW(), s.spriteH(), s.left(), s.top(), s.right(), s.bottom(), s.textureW(), s.textureH(), s.tint());
        if (n instanceof VScene.Sprite s) return new VScene.Sprite(id, s.x(), s.y(), s.w(), s.h(), s.role(), s.tint(), s.fallbackColor());
        if (n instanceof VScene.Custom c) return new VScene.Custom(id, c.x(), c.y(), c.w(), c.h(), c.widgetId(), c.data());
        if (n instanceof VScene.TextField f) return new VScene.TextField(id, f.x(), f.y(), f.w(), f.h(), f.value(), f.placeholder(), f.backgroundColor(), f.borderColor(), f.textColor(), f.maxLength(), f.enabled(), f.submitOnEnter(), f.clearOnSubmit(), f.echoListId(), f.echoColor(), f.echoPrefix(), f.echoTemplate());
        if (n instanceof VScene.RichText r) return new VScene.RichText(id, r.x(), r.y(), r.w(), r.h(), r.segments(), r.defaultColor(), r.shadow(), r.scale(), r.typewriterCps());
        if (n instanceof VScene.Image i) return new VScene.Image(id, i.x(), i.y(), i.w(), i.h(), i.resource(), i.tint(), i.fit());
        if (n instanceof VScene.Indicator i) return new VScene.Indicator(id, i.x(), i.y(), i.w(), i.h(), i.style(), i.color());
        if (n instanceof VScene.Wheel wh) return new VScene.Wheel(id, wh.x(), wh.y(), wh.w(), wh.h(), wh.segments(), wh.targetIndex(), wh.spinMillis(), wh.turns(), wh.seed());
        if (n instanceof VScene.Reel r) return new VScene.Reel(id, r.x(), r.y(), r.w(), r.h(), r.strip(), r.stopIndex(), r.startDelayMs(), r.spinMillis(), r.cellH(), r.seed(), r.flags(), r.winColor(), r.shade());
        if (n instanceof VScene.Sparkles s) return new VScene.Sparkles(id, s.x(), s.y(), s.w(), s.h(), s.color(), s.count(), s.seed(), s.focusX(), s.focusY(), s.focusW(), s.focusH(), s.flags());
        if (n instanceof VScene.Animate a) return new VScene.Animate(id, a.x(), a.y(), a.w(), a.h(), a.preset(), a.delayMs(), a.durationMs(), a.loop(), a.amount(), a.seed(), a.children());
        if (n instanceof VScene.Stripes st) return new VScene.Stripes(id, st.x(), st.y(), st.w(), st.h(), st.colorA(), st.colorB(), st.stripeWidth(), st.angleDeg(), st.speedPxPerSec(), st.alpha());
        if (n instanceof VScene.SoundCue c) return new VScene.SoundCue(id, c.x(), c.y(), c.w(), c.h(), c.soundId(), c.delayMs(), c.volume(), c.pitch(), c.seed());
        if (n instanceof VScene.WorldFx f) return new VScene.WorldFx(id, f.x(), f.y(), f.w(), f.h(), f.effectId(), f.distance(), f.offsetX(), f.offsetY(), f.offsetZ(), f.delayMs(), f.seed());
        if (n instanceof VScene.Panel p) return new VScene.Panel(id, p.x(), p.y(), p.w(), p.h(), p.backgroundColor(), p.borderColor(), p.header(), p.children());
        if (n instanceof VScene.ScrollList l) return new VScene.ScrollList(id, l.x(), l.y(), l.w(), l.h(), l.maxItems(), l.stickToBottom(), l.gap(), l.children());
        if (n instanceof VScene.Tabs t) return new VScene.Tabs(id, t.x(), t.y(), t.w(), t.h(), t.selectedIndex(), t.tabs());
        return n;
    }

    /**
     * Depth-first, pre-order search: a node is tested before its children, Tabs are searched tab
     * by tab in order, and the first match wins. null means no node at any depth has the id.
     */
    public static VScene.Node find(final List<VScene.Node> nodes, final String id) {
        for (final VScene.Node n : nodes) {
            if (n.id().equals(id)) return n;
            VScene.Node f = null;
            if (n instanceof VScene.Panel p) f = find(p.children(), id);
            else if (n instanceof VScene.ScrollList l) f = find(l.children(), id);
            else if (n instanceof VScene.Animate a) f = find(a.children(), id);
            else if (n instanceof VScene.Tabs t) {
                for (final VScene.Tab tab : t.tabs()) { f = find(tab.content(), id); if (f != null) break; }
            }
            if (f != null) return f;
        }
        return null;
    }
}
