/*
 * Registers one key category and two key mappings in static field initializers, so the
 * registration happens when the class is first loaded. Each mapping is identified by its
 * translation key and given a raw keyboard code as its default. register only logs; calling it
 * mainly makes sure the class, and so its static fields, is initialized.
 */
package com.github.mitetra.rebirthascreatures.client;

import com.github.mitetra.rebirthascreatures.Reincarnation;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

/**
 * 轮回转生 Mod 客户端按键绑定注册
 */
public final class ModKeyBindings {

    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Reincarnation.id("rebirthascreatures"));

    public static final KeyMapping TOGGLE_HELD_ITEMS = KeyMappingHelper.registerKeyMapping(
        new KeyMapping(
            "key.rebirthascreatures.toggle_hands",
            InputConstants.Type.KEYBOARD,
            228,
            CATEGORY
        )
    );

    public static final KeyMapping USE_ABILITY = KeyMappingHelper.registerKeyMapping(
        new KeyMapping(
            "key.rebirthascreatures.use_ability",
            InputConstants.Type.KEYBOARD,
            226,
            CATEGORY
        )
    );

    private ModKeyBindings() {}

    /**
     * Does no registration itself; touching the class triggers the static initializers above
     * before the log line runs.
     */
    public static void register() {
        Reincarnation.LOGGER.info("Registered reincarnation key bindings");
    }
}
