package com.sytalin.vellum.client.menu;

import java.util.List;

import net.minecraft.class_2561;

/** An initial full menu open: session, virtual rows, title, and all slots. */
public record MenuSnapshot(long sessionId, int rows, class_2561 title, List<SlotData> slots) {}
