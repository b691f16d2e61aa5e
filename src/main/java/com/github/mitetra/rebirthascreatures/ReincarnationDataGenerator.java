/*
 * Data generation entry point whose method body is empty, so running data generation produces
 * nothing for this mod.
 */
package com.github.mitetra.rebirthascreatures;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/**
 * 轮回转生 Mod —— 数据生成入口（当前占位）
 */
public class ReincarnationDataGenerator implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // 纯代码逻辑，无需数据包
    }
}
