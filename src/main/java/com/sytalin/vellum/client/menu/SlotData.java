package com.sytalin.vellum.client.menu;

import java.util.List;

import net.minecraft.class_2561;

/**
 * One slot of a server-described client menu.
 *
 * @param slot            slot index (row-major, 0..rows*9-1)
 * @param itemType        namespaced item id, e.g. {@code "minecraft:diamond_sword"}
 * @param name            display name, or null
 * @param lore            lore lines (never null)
 * @param quantity        stack count
 * @param customModelData custom model data, 0 if none
 * @param glow            whether the item glints
 * @param clickable       whether the slot is marked clickable
 */
public record SlotData(
        int slot,
        String itemType,
        class_2561 name,
        List<class_2561> lore,
        int quantity,
        int customModelData,
        boolean glow,
        boolean clickable
) {}
