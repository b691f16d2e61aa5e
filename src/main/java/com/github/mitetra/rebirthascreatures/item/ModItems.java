/*
 * Holds the single blessing item instance and adds it to the game's item registry under the key
 * the item itself declares.
 */
package com.github.mitetra.rebirthascreatures.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ModItems {

    public static final Item REINCARNATION_BLESSING = new ReincarnationBlessingItem();

    private ModItems() {}

    /**
     * Uses the same KEY that the item passes to setId, so the registry entry and the item's id
     * agree.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, ReincarnationBlessingItem.KEY, REINCARNATION_BLESSING);
    }
}
