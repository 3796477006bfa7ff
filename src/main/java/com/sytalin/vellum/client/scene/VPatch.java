package com.sytalin.vellum.client.scene;

import java.util.List;

/** A differential update applied to a {@link VScene} without re-sending the whole tree. */
public sealed interface VPatch permits VPatch.Append, VPatch.Replace, VPatch.Remove, VPatch.SetText, VPatch.ScrollEnd {
    /** Append nodes to a container (by id); empty parentId appends to the scene root. */
    record Append(String parentId, List<VScene.Node> nodes) implements VPatch {}

    /** Replace the node with this id (anywhere in the tree) with a new node. */
    record Replace(String nodeId, VScene.Node node) implements VPatch {}

    /** Remove the node with this id (anywhere in the tree). */
    record Remove(String nodeId) implements VPatch {}

    /** Set the value of a text field in place. */
    record SetText(String nodeId, String value) implements VPatch {}

    /** Scroll a scroll list to its newest content. */
    record ScrollEnd(String nodeId) implements VPatch {}
}
