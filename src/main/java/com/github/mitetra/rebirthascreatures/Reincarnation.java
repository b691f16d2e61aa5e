/*
 * Mod entry point that runs once at startup and wires everything up in a fixed order: items,
 * events and networking are registered first, then two client-to-server receivers, then the
 * command callback. The ability receiver and the held-item receiver each schedule their handler
 * with the server's execute, so ModEvents receives the sending player, and the held-item handler
 * also gets the requested flag. The static id helper is the shared way to build identifiers under
 * this mod's namespace.
 */
package com.github.mitetra.rebirthascreatures;

import com.github.mitetra.rebirthascreatures.command.ReincarnationCommands;
import com.github.mitetra.rebirthascreatures.event.ModEvents;
import com.github.mitetra.rebirthascreatures.item.ModItems;
import com.github.mitetra.rebirthascreatures.network.ReincarnationNetworking;
import com.github.mitetra.rebirthascreatures.network.ToggleHeldItemsPayload;
import com.github.mitetra.rebirthascreatures.network.UseAbilityPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 轮回转生 Mod —— 主类
 *
 * 核心机制：死亡即转生，打破原版死亡惩罚
 */
public class Reincarnation implements ModInitializer {

    // ===== 常量 =====

    /** MOD ID */
    public static final String MOD_ID = "rebirthascreatures";

    /**
     * Shared logger named after the mod id; other classes, such as the key binding registration,
     * log through it as well.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // ===== 生命周期方法 =====

    /**
     * 模组初始化入口，游戏启动时调用
     */
    @Override
    public void onInitialize() {
        LOGGER.info("===== 轮回转生模组 (Reincarnation) 初始化 =====");
        LOGGER.info("核心机制：死亡即转生，打破原版死亡惩罚");

        // 注册物品
        ModItems.register();

        // 注册事件
        ModEvents.register();

        // 注册网络通信
        ReincarnationNetworking.register();

        // 注册 C2S 网络接收（客户端使用能力 → 服务端处理能力）
        ServerPlayNetworking.registerGlobalReceiver(UseAbilityPayload.TYPE,
            (payload, context) -> {
                // Only the sending player is passed on; no field of the use-ability payload is
                // read.
                context.server().execute(() -> ModEvents.handleUseAbility(context.player()));
            });

        // 注册 C2S 网络接收（客户端开关手持物显示 → 服务端处理）
        ServerPlayNetworking.registerGlobalReceiver(ToggleHeldItemsPayload.TYPE,
            (payload, context) -> {
                // The boolean carried by the payload is forwarded as the requested held-item
                // display state for that player.
                context.server().execute(() -> ModEvents.handleToggleHeldItems(
                    context.player(), payload.showHeldItems()));
            });

        // 注册命令
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            ReincarnationCommands.register(dispatcher));

        LOGGER.info("轮回转生模组初始化完成！");
    }

    /**
     * 工具方法：创建命名空间 Identifier
     * @param path 路径
     * @return 命名空间 Identifier
     */
    public static Identifier id(String path) {
        // Prefixes the mod namespace, so id("foo") yields the identifier rebirthascreatures:foo.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
