/*
 * Runs the server side of a mod where players live as creature forms, by hooking Fabric events for
 * joining, death, damage, respawn, entity use, attacks and the end of each server tick. Every
 * handler looks up the player's ReincarnationState by UUID through ReincarnationStateManager,
 * reads the current form and changes merit, abilities, effects or client sync. One static tick
 * counter, advanced once per END_SERVER_TICK, is the clock for milking and shearing cooldowns,
 * ability and flight cooldowns, cobweb expiry and the delayed queues. Each tick first drains the
 * queues filled by the join and respawn handlers, then clears expired cobwebs, then runs
 * handlePlayerTick for every online player. Kills and deaths change merit and then call
 * checkTalentUnlocks, and handleUseAbility fires the form's abilities behind one shared cooldown.
 */
package com.github.mitetra.rebirthascreatures.event;

import com.github.mitetra.rebirthascreatures.entity.EntityAlignment;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;
import com.github.mitetra.rebirthascreatures.merit.MeritSystem;
import com.github.mitetra.rebirthascreatures.network.FormSyncPayload;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationHandler;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;
import com.github.mitetra.rebirthascreatures.talent.Talent;
import com.github.mitetra.rebirthascreatures.talent.TalentRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 模组事件处理类
 */
public final class ModEvents {

    /**
     * Holds only static handlers and state, so no instance is ever created.
     */
    private ModEvents() {}

    /**
     * 临时蜘蛛网方块追踪
     * 使用 Map 存储方块位置（含所在维度）及其放置时间
     */
    private static final Map<net.minecraft.core.GlobalPos, Long> temporaryCobwebs = new HashMap<>();
    /**
     * Counts END_SERVER_TICK callbacks since the class loaded, not world game time. Every tick
     * value stored in the maps below, or passed to ReincarnationState for cooldowns and flight, is
     * measured on this counter.
     */
    private static long serverTickCount = 0;

    /**
     * 手持物品隐藏状态追踪
     * UUID -> 是否隐藏手持物品
     */
    private static final Map<UUID, Boolean> heldItemsHidden = new HashMap<>();
    
    /**
     * 取奶/蘑菇煲/剪毛冷却追踪
     * UUID -> 上次使用时间
     */
    private static final Map<UUID, Long> milkAndShearCooldown = new HashMap<>();

    /**
     * 处理手持物品显示切换请求
     * @param player 玩家
     * @param showHeldItems true=显示手持物品, false=隐藏手持物品
     */
    public static void handleToggleHeldItems(ServerPlayer player, boolean showHeldItems) {
        // The stored flag and the broadcast flag are the same inverted value, so a request with
        // showHeldItems=false records and sends true. A repeated request just overwrites the entry
        // for this UUID.
        UUID playerId = player.getUUID();
        // 存储隐藏状态（与请求相反）
        heldItemsHidden.put(playerId, !showHeldItems);
        
        // 广播给所有观察此玩家的玩家
        com.github.mitetra.rebirthascreatures.network.ReincarnationNetworking.broadcastHeldItemsSync(player, !showHeldItems);
    }

    /**
     * 从伤害源中提取攻击玩家
     * getEntity() 为造成伤害的实体（投射物时为其所有者）
     * getDirectEntity() 为直接造成伤害的实体
     * @return 攻击者玩家，如果不是玩家则返回null
     */
    private static ServerPlayer getPlayerFromDamageSource(DamageSource damageSource) {
        // 首先检查造成伤害的实体（包括投射物的所有者）
        if (damageSource.getEntity() instanceof ServerPlayer player) {
            // The causing entity is checked first, so a player who shot an arrow is credited even
            // though the direct entity is the arrow.
            return player;
        }
        // 检查直接造成伤害的实体
        if (damageSource.getDirectEntity() instanceof ServerPlayer player) {
            // This fallback covers sources with no causing entity, or a non-player one, whose
            // direct entity is still a player.
            return player;
        }
        // Mobs, environmental damage and sources with no entity all end here, and callers treat
        // null as no player involvement.
        return null;
    }

    /**
     * 注册所有事件监听器
     */
    public static void register() {
        // 玩家加入事件
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer joinedPlayer = handler.player;
            // The returned manager is discarded. The call comes before the static getOrCreate
            // lookup, as it does on every path in this class.
            ReincarnationStateManager.get(server);

            // 将其他在线玩家的形态同步给新加入的玩家
            for (ServerPlayer otherPlayer : server.getPlayerList().getPlayers()) {
                // The joined player's own form goes out to the others further down, so it is
                // skipped here.
                if (otherPlayer == joinedPlayer) continue;

                ReincarnationState otherState = ReincarnationStateManager.getOrCreate(otherPlayer.getUUID());
                String otherFormId = otherState.getCurrentFormId();
                // Human is the default look, so only non-human forms are sent. canSend skips
                // clients that have not declared they can receive FormSyncPayload.
                if (!"human".equals(otherFormId) && ServerPlayNetworking.canSend(joinedPlayer, FormSyncPayload.TYPE)) {
                    ServerPlayNetworking.send(joinedPlayer, new FormSyncPayload(otherPlayer.getId(), otherFormId));
                }
            }

            // 世界种子不同时重置状态
            ReincarnationState joinedState = ReincarnationStateManager.getOrCreate(joinedPlayer.getUUID());
            // The overworld seed identifies the world, and a stored Long.MIN_VALUE means no seed
            // has been recorded yet.
            long currentSeed = server.overworld().getSeed();
            // The state is reset only when a seed was recorded and it differs. For example, stored
            // 42 against current 7 resets the state, while a stored MIN_VALUE on a first join
            // keeps it.
            if (joinedState.getWorldSeed() != Long.MIN_VALUE && joinedState.getWorldSeed() != currentSeed) {
                joinedState.resetToInitial();
            }
            // The seed is written on every join after the check, so the next join compares against
            // this world.
            joinedState.setWorldSeed(currentSeed);

            // 将新加入玩家的形态同步给其他玩家
            String joinedFormId = joinedState.getCurrentFormId();
            // This runs after the seed reset, so a player whose state was just reset broadcasts
            // the reset form rather than the old one.
            if (!"human".equals(joinedFormId)) {
                for (ServerPlayer otherPlayer : server.getPlayerList().getPlayers()) {
                    // Skips the joined player and any client that cannot receive the payload, so
                    // the loop only reaches other players able to show it.
                    if (otherPlayer == joinedPlayer || !ServerPlayNetworking.canSend(otherPlayer, FormSyncPayload.TYPE)) continue;
                    ServerPlayNetworking.send(otherPlayer, new FormSyncPayload(joinedPlayer.getId(), joinedFormId));
                }
            }

            // 延迟显示待处理的进化提示
            if (joinedState.isEvolutionPending()) {
                // The popup is due 40 ticks after the current count and is drained in the tick
                // handler. A new join overwrites any pending entry for the same UUID.
                delayedEvolutionPopup.put(joinedPlayer.getUUID(), serverTickCount + 40);
            }
        });

        // 死亡事件
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            if (entity instanceof ServerPlayer player) {
                // The result decides whether the death goes ahead. handlePlayerDeath always
                // returns true, so vanilla death continues after the merit bookkeeping.
                return handlePlayerDeath(player, damageSource);
            }
            // Non-player entities pass through untouched, and their kills are scored in
            // AFTER_DEATH.
            return true; // 允许其他实体死亡
        });

        // 伤害拦截（用于狐狸20%闪避）
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Fox dodge: damage from a creative-mode player is never dodged. Otherwise nextFloat
            // in [0,1) below 0.2 returns false and cancels the whole hit, about one hit in five.
            if (entity instanceof ServerPlayer player) {
                ReincarnationStateManager.get(player.level().getServer());
                ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());
                
                // 狐狸：20%概率闪避伤害
                if ("fox".equals(state.getCurrentFormId())) {
                    // 伤害不是来自创造模式玩家
                    if (!source.isCreativePlayer()) {
                        // 20%概率闪避
                        if (player.getRandom().nextFloat() < 0.2f) {
                            // 闪避成功，取消本次伤害
                            return false;
                        }
                    }
                }
            }
            return true; // 允许伤害
        });

        // 重生事件
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // handleRespawn runs before the state is read at the end of this callback, so formId
            // is whatever the state holds after it.
            ReincarnationHandler.handleRespawn(newPlayer);
            
            // 同步所有在线玩家的形态给新重生的玩家
            ReincarnationStateManager.get(newPlayer.level().getServer());
            // Repeats the join-time resend of other players' non-human forms, aimed only at the
            // respawned player.
            for (ServerPlayer otherPlayer : newPlayer.level().getServer().getPlayerList().getPlayers()) {
                // 排除自己
                if (otherPlayer == newPlayer) continue;
                
                ReincarnationState otherState = ReincarnationStateManager.getOrCreate(otherPlayer.getUUID());
                String otherFormId = otherState.getCurrentFormId();
                // 只同步非人类形态
                if (!"human".equals(otherFormId)) {
                    if (ServerPlayNetworking.canSend(newPlayer, FormSyncPayload.TYPE)) {
                        ServerPlayNetworking.send(newPlayer, new FormSyncPayload(otherPlayer.getId(), otherFormId));
                    }
                }
            }
            
            // 延迟广播形态（等客户端准备好渲染）
            ReincarnationState state = ReincarnationStateManager.getOrCreate(newPlayer.getUUID());
            String formId = state.getCurrentFormId();
            // Human forms are not queued, matching the join handler.
            if (!"human".equals(formId)) {
                // The entry pairs formId with its due tick, so a respawn at tick 1000 broadcasts
                // at tick 1005. A second respawn before then replaces the entry.
                delayedFormBroadcast.put(newPlayer.getUUID(), new java.util.AbstractMap.SimpleEntry<>(formId, serverTickCount + 5));
            }
        });

        // 使用实体事件（用于取奶/蘑菇煲/剪毛）
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Reacts only when the clicked entity is a player. The ServerLevel check keeps the
            // logic off the client side, where this callback also fires.
            if (entity instanceof ServerPlayer target && world instanceof ServerLevel) {
                ReincarnationStateManager.get(target.level().getServer());
                ReincarnationState state = ReincarnationStateManager.getOrCreate(target.getUUID());
                // One form id is read, so at most one of the three flags below can be true.
                String formId = state.getCurrentFormId();
                
                boolean isCow = "cow".equals(formId);
                boolean isMooshroom = "mooshroom".equals(formId);
                boolean isSheep = "sheep".equals(formId);
                
                // The hand comes from the event, so an off-hand click checks and consumes the
                // off-hand item.
                ItemStack heldItem = player.getItemInHand(hand);
                
                // 牛和蘑菇牛取奶/蘑菇煲逻辑
                if (isCow || isMooshroom) {
                    // 检查是否手持碗
                    if (!heldItem.is(Items.BOWL)) {
                        // PASS lets the normal interaction go on when the held item does not
                        // match.
                        return InteractionResult.PASS;
                    }
                    
                    // 检查CD（60秒 = 1200 ticks）
                    long lastUse = milkAndShearCooldown.getOrDefault(target.getUUID(), -1200L);
                    // The cooldown is keyed by the target, not the clicker. The default of -1200
                    // lets a never-used target pass even at tick 0, since 0-(-1200)=1200 is not
                    // below 1200. A use at tick 5000 next allows one at 6200.
                    if (serverTickCount - lastUse < 1200) {
                        return InteractionResult.PASS;
                    }
                    
                    // 记录使用时间
                    milkAndShearCooldown.put(target.getUUID(), serverTickCount);

                    // 给予物品
                    Item item = isCow ? Items.MILK_BUCKET : Items.MUSHROOM_STEW;
                    // The cow flag picks both the product and the sound, and mooshroom takes the
                    // other branch of each.
                    SoundEvent sound = isCow ? SoundEvents.COW_MILK : SoundEvents.MOOSHROOM_MILK;
                    
                    // A single held item is replaced in place. From a larger stack one item is
                    // removed and the product goes to the inventory.
                    if (heldItem.getCount() == 1) {
                        // 单个物品直接替换
                        player.setItemInHand(hand, new ItemStack(item));
                    } else {
                        // 多个物品，减少并添加新物品
                        heldItem.shrink(1);
                        ItemStack product = new ItemStack(item);
                        // add returns false when the product could not be fully stored, and the
                        // rest is then dropped at the clicker's position.
                        if (!player.getInventory().add(product)) {
                            // 背包已满时掉落在玩家脚下
                            world.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(world,
                                player.getX(), player.getY(), player.getZ(), product));
                        }
                    }
                    
                    // 播放音效
                    target.playSound(sound, 1.0f, 1.0f);
                    // SUCCESS marks the interaction as handled after the cooldown has been
                    // recorded.
                    return InteractionResult.SUCCESS;
                }
                
                // 绵羊剪毛逻辑
                if (isSheep) {
                    // 检查是否手持剪刀
                    if (!heldItem.is(Items.SHEARS)) {
                        // Without shears the click falls through to normal handling.
                        return InteractionResult.PASS;
                    }
                    
                    // 检查CD（使用同一个Map）
                    long lastUse = milkAndShearCooldown.getOrDefault(target.getUUID(), -1200L);
                    // Uses the same per-target map as milking, so the 1200-tick wait applies to
                    // whichever of the two was used last on this player.
                    if (serverTickCount - lastUse < 1200) {
                        return InteractionResult.PASS;
                    }
                    
                    // 记录使用时间
                    milkAndShearCooldown.put(target.getUUID(), serverTickCount);
                    
                    // 掉落白色羊毛（1-3个）
                    int count = 1 + target.getRandom().nextInt(3);
                    // The wool count rolls on the target's random, so it is 1, 2 or 3.
                    Item whiteWool = Items.WOOL.white();
                    net.minecraft.world.entity.item.ItemEntity itemEntity = 
                        new net.minecraft.world.entity.item.ItemEntity(world, 
                            target.getX(), target.getY() + 1, target.getZ(),
                            new ItemStack(whiteWool, count));
                    // The wool spawns one block above the target's feet rather than in an
                    // inventory.
                    world.addFreshEntity(itemEntity);
                    
                    // 损耗剪刀耐久
                    heldItem.hurtAndBreak(1, player, hand);
                    
                    // 播放剪毛音效
                    target.playSound(SoundEvents.SHEEP_SHEAR, 1.0f, 1.0f);
                    // The shears have already lost one point of durability through hurtAndBreak,
                    // which accounts for the hand used.
                    return InteractionResult.SUCCESS;
                }
            }
            // Any other form, or a non-player target, keeps normal interaction.
            return InteractionResult.PASS;
        });

        // 击杀处理
        // AFTER_DEATH 在实体死亡后调用，参数是 DamageSource
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // 如果受害者是玩家，ALLOW_DEATH 已经处理了
            if (entity instanceof ServerPlayer) {
                // Returning here keeps a player's death from being scored twice.
                return;
            }

            // 从伤害源中提取真正的攻击玩家
            ServerPlayer killer = getPlayerFromDamageSource(damageSource);

            // 调试日志
            com.github.mitetra.rebirthascreatures.Reincarnation.LOGGER.info(
                "AFTER_DEATH触发: victim={}, type={}, killer={}, damageEntity={}, directEntity={}",
                entity.getName().getString(),
                entity.getType(),
                killer != null ? killer.getName().getString() : "null",
                damageSource.getEntity() != null ? damageSource.getEntity().getType() : "null",
                damageSource.getDirectEntity() != null ? damageSource.getDirectEntity().getType() : "null"
            );

            // Only player-attributed kills change merit. Other deaths are only logged.
            if (killer != null) {
                // The killer's form alignment against the victim's alignment decides the merit
                // change inside handlePlayerKill.
                handlePlayerKill(killer, entity);
            }
        });

        // 服务器 tick 事件
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter goes up first, so every check in this tick, and any ability use before
            // the next tick, sees the new value.
            serverTickCount++;

            // 处理延迟形态广播
            if (!delayedFormBroadcast.isEmpty()) {
                // An explicit iterator allows due entries to be removed while walking the map.
                var iterator = delayedFormBroadcast.entrySet().iterator();
                while (iterator.hasNext()) {
                    var entry = iterator.next();
                    // An entry is due once the counter reaches its stored tick. It is removed even
                    // if the player has gone offline, so a logout drops the broadcast.
                    if (serverTickCount >= entry.getValue().getValue()) {
                        ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                        if (player != null) {
                            com.github.mitetra.rebirthascreatures.network.ReincarnationNetworking.broadcastFormSync(player, entry.getValue().getKey());
                        }
                        // Removal happens inside the due branch, so entries that are not yet due
                        // stay queued for later ticks.
                        iterator.remove();
                    }
                }
            }

            // 延迟触发进化提示（等客户端就绪）
            if (!delayedEvolutionPopup.isEmpty()) {
                var iterator = delayedEvolutionPopup.entrySet().iterator();
                while (iterator.hasNext()) {
                    var entry = iterator.next();
                    // Same draining rule as the form queue. Due entries for offline players are
                    // dropped without showing the popup.
                    if (serverTickCount >= entry.getValue()) {
                        ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                        if (player != null) {
                            // The state is re-read at send time rather than when queued, so the
                            // popup uses whatever the state holds now.
                            ReincarnationStateManager.get(server);
                            ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());
                            com.github.mitetra.rebirthascreatures.reincarnation.ReverseReincarnation.showPendingEvolution(player, state);
                        }
                        iterator.remove();
                    }
                }
            }

            // 清理临时蜘蛛网（600 tick = 30秒后消失）
            temporaryCobwebs.entrySet().removeIf(entry -> {
                // The comparison is strictly greater, so a web placed at tick 100 is removed at
                // tick 701.
                if (serverTickCount - entry.getValue() > 600) {
                    // 移除蜘蛛网方块
                    ServerLevel level = server.getLevel(entry.getKey().dimension());
                    BlockPos pos = entry.getKey().pos();
                    // The block is removed only if it is still a cobweb, so a block placed over
                    // the spot is kept.
                    if (level != null && level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.COBWEB)) {
                        level.removeBlock(pos, false);
                    }
                    // Returning true drops the entry whether or not a block was removed.
                    return true;
                }
                return false;
            });

            // Per-player work runs after the queues and cobweb cleanup within the same tick.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                handlePlayerTick(player);
            }
        });

        // 攻击事件（用于僵尸饥饿感染等效果）
        net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // The ServerPlayer and LivingEntity checks limit effects to the server side and to
            // living targets.
            if (player instanceof ServerPlayer serverPlayer && entity instanceof LivingEntity target) {
                ReincarnationStateManager.get(serverPlayer.level().getServer());
                ReincarnationState state = ReincarnationStateManager.getOrCreate(serverPlayer.getUUID());
                // The flags on the current form decide which of the three on-hit effects below
                // apply, and they are independent of each other.
                ReincarnationForm form = state.getCurrentForm();
                
                // 僵尸：饥饿感染（40%概率）+ 回复（40%概率回2点生命）
                if (form.zombieInfection()) {
                    // 饥饿感染
                    if (serverPlayer.getRandom().nextFloat() < 0.40f) {
                        // Hunger lasts 100 ticks at amplifier 1, which is Hunger II. The hunger
                        // and healing rolls are separate, so each 40% chance can hit alone,
                        // together or not at all.
                        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.HUNGER, 100, 1));
                    }
                    // 攻击回复
                    if (serverPlayer.getRandom().nextFloat() < 0.40f) {
                        // Heals 2 health, which is one heart, on a successful roll.
                        serverPlayer.heal(2.0f);
                    }
                }
                
                // 凋灵：凋零攻击
                if (form.witherOnHit()) {
                    // Wither at amplifier 1 for 60 ticks, applied on every hit with no roll.
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WITHER, 60, 1));
                }
                
                // 流血：30%概率施加凋零
                if (form.bleedOnHit() && serverPlayer.getRandom().nextFloat() < 0.3f) {
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WITHER, 60, 0));
                }
            }
            // PASS lets the vanilla attack and its damage go ahead after the extra effects.
            return InteractionResult.PASS;
        });
    }

    // 延迟形态广播队列（用于重生后等客户端准备好）
    private static final Map<UUID, Map.Entry<String, Long>> delayedFormBroadcast = new HashMap<>();
    
    // 延迟进化提示队列（用于加入后等客户端准备好显示GUI）
    private static final Map<UUID, Long> delayedEvolutionPopup = new HashMap<>();

    /**
     * Runs from ALLOW_DEATH before the death goes ahead. It updates the victim's and any killing
     * player's merit and always allows the death.
     */
    private static boolean handlePlayerDeath(ServerPlayer player, DamageSource damageSource) {
        // The manager is kept here because setDirty is called at the end.
        ReincarnationStateManager manager = ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        // 记录首次死亡
        if (!state.hasDiedOnce()) {
            // hasDiedOnce is only ever switched on here.
            state.setHasDiedOnce(true);
        }

        // 记录死亡前功德值
        int meritBeforeDeath = state.getMerit();
        // The value is saved before the 30-point penalty, so a player at 50 records 50 and is left
        // with 20.
        state.setMeritBeforeDeath(meritBeforeDeath);
        com.github.mitetra.rebirthascreatures.Reincarnation.LOGGER.info(
            "[死亡处理] 玩家={}, 死亡前功德={}, 上次转生功德={}",
            player.getName().getString(),
            meritBeforeDeath,
            state.getMeritAtLastReincarnation()
        );

        // 玩家死亡扣除 30 功德
        state.addMerit(-30);

        // 玩家被其他玩家击杀：结算击杀者的功德变化
        ServerPlayer attacker = getPlayerFromDamageSource(damageSource);
        // Self-inflicted deaths are excluded, so dying to one's own projectile scores nothing for
        // an attacker.
        if (attacker != null && attacker != player) {
            ReincarnationState attackerState = ReincarnationStateManager.getOrCreate(attacker.getUUID());
            ReincarnationForm attackerForm = attackerState.getCurrentForm();
            // The killer's change comes from its form alignment against the PLAYER alignment,
            // through MeritSystem.
            int killerPenalty = MeritSystem.calculateMeritChange(attackerForm.alignment(), EntityAlignment.PLAYER);
            attackerState.addMerit(killerPenalty);
            // Only the attacker is checked for talents, because the victim's merit only went down.
            checkTalentUnlocks(attacker, attackerState);
        }

        // Marks the manager changed once, after both players' states have been edited.
        manager.setDirty();

        // Always true, so this handler never cancels a death.
        return true; // 允许死亡
    }

    /**
     * The merit change is applied before the talent and evolution checks, so both see the new
     * total.
     */
    private static void handlePlayerKill(ServerPlayer killer, LivingEntity victim) {
        ReincarnationStateManager manager = ReincarnationStateManager.get(killer.level().getServer());
        ReincarnationState state = ReincarnationStateManager.getOrCreate(killer.getUUID());
        ReincarnationForm form = state.getCurrentForm();

        // 计算功德变化
        EntityAlignment victimAlignment = MeritSystem.getVictimAlignment(victim);
        // The victim's alignment is looked up by MeritSystem from the entity itself.
        int meritChange = MeritSystem.calculateMeritChange(form.alignment(), victimAlignment);
        state.addMerit(meritChange);

        // 显示功德变化消息
        String sign = meritChange >= 0 ? "+" : "";
        // §a and §c are the green and red text colour codes.
        String color = meritChange >= 0 ? "§a" : "§c";
        // Sent as action-bar text, for example "功德 +5 (Zombie)" in green.
        killer.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(
            net.minecraft.network.chat.Component.literal(color + "功德 " + sign + meritChange + " §7(" + victim.getName().getString() + ")")
        ));

        // 调试日志
        com.github.mitetra.rebirthascreatures.Reincarnation.LOGGER.info(
            "功德变化: killer={}, formId={}, formAlignment={}, victim={}, victimType={}, victimAlignment={}, change={}, total={}",
            killer.getName().getString(),
            form.id(),
            form.alignment(),
            victim.getName().getString(),
            victim.getType(),
            victimAlignment,
            meritChange,
            state.getMerit()
        );

        // 检查天赋解锁
        checkTalentUnlocks(killer, state);

        // 检查进化条件
        com.github.mitetra.rebirthascreatures.reincarnation.ReverseReincarnation.checkEvolutionOnMeritChange(killer, state);

        // setDirty comes after the evolution check, so any changes it makes to the state are
        // included.
        manager.setDirty();
    }

    /**
     * 玩家 Tick 处理 - 管理药水效果和属性
     */
    private static void handlePlayerTick(ServerPlayer player) {
        // Called once per online player at the end of every server tick.
        ReincarnationStateManager manager = ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());
        // The counter goes up before the modulo checks below, so talent and sync checks see the
        // new count.
        state.incrementSurvivalTicks();
        ReincarnationForm form = state.getCurrentForm();

        // 非人类形态隐身
        boolean shouldBeInvisible = !"human".equals(form.id());
        // Set every tick, so switching back to human clears invisibility on the next tick.
        player.setInvisible(shouldBeInvisible);
        
        if (shouldBeInvisible) {
            // 清除受伤动画
            player.hurtTime = 0;
            player.hurtDuration = 0;
        }

        // 应用群体属性（基础属性等级）- 保底应用
        if (state.isAttributesDirty()) {
            // Attributes are re-applied only while the dirty flag is set, and the flag is cleared
            // right after.
            form.applyAttributes(player);
            state.clearAttributesDirty();
        }

        // 应用羁绊加成（在群体属性之后，确保加成生效）
        int currentBondLevel = state.getBondLevel();
        // Called only when the bond level differs from the recorded last-applied value.
        if (currentBondLevel != state.getLastAppliedBondLevel()) {
            ReincarnationHandler.applyBondBonus(player, state, form);
        }

        // 幻翼俯冲状态处理（每tick减少计数）
        if (state.getPhantomDiveTicks() > 0) {
            // The countdown drops before the move, so a 30-tick dive takes at most 30 steps.
            state.setPhantomDiveTicks(state.getPhantomDiveTicks() - 1);
            // 检测碰撞：看向方向有方块阻挡则停止
            net.minecraft.world.phys.Vec3 lookVec = player.getLookAngle();
            // Each step is 0.5 blocks along the look vector plus 0.1 down. Looking level along +X
            // moves +0.5 X and -0.1 Y per tick, about 15 blocks over a full dive.
            double moveAmount = 0.5;
            double nextX = player.getX() + lookVec.x * moveAmount;
            double nextY = player.getY() + lookVec.y * moveAmount - 0.1; // 稍微向下
            double nextZ = player.getZ() + lookVec.z * moveAmount;
            // 检测下一步位置是否碰撞（移动玩家碰撞箱到下一位置）
            net.minecraft.world.phys.AABB nextBox = player.getBoundingBox()
                .move(nextX - player.getX(), nextY - player.getY(), nextZ - player.getZ());
            // The bounding box is shifted by the step and tested with noCollision, and any overlap
            // ends the dive at once.
            boolean hasCollision = !player.level().noCollision(player, nextBox);
            if (hasCollision) {
                // 撞到障碍物，立即停止
                state.setPhantomDiveTicks(0);
            } else {
                // 无碰撞，执行冲刺
                player.teleportTo(nextX, nextY, nextZ);
            }
            // 清除摔落伤害
            player.fallDistance = 0;
        }

        // 僵尸阳光燃烧（白天暴露在阳光下时，头部无装备则燃烧/头盔焚毁）
        if (form.burnsInSunlight() && player.isAlive()) {
            // 检查是否白天（游戏时间 0-12000 为白天）
            long time = player.level().getOverworldClockTime() % 24000;
            // time is the clock modulo 24000, so 30000 becomes 6000, which counts as daytime.
            boolean isDaytime = time >= 0 && time < 12000;
            
            // Needs open sky above the block position, no water and no rain. Shade, water or rain
            // stop both the burning and helmet wear.
            if (isDaytime && player.level().canSeeSky(player.blockPosition()) && !player.isInWater() && !player.level().isRaining()) {
                // 阳光直射，检查头部装备
                ItemStack helmet = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
                // A worn helmet shields the head and takes wear instead of the player burning.
                if (!helmet.isEmpty()) {
                    // 有头盔，消耗头盔耐久（每5秒=100tick消耗1点）
                    if (helmet.getMaxDamage() > 0 && serverTickCount % 100 == 0) {
                        // Damage is raised directly instead of through hurtAndBreak.
                        helmet.setDamageValue(helmet.getDamageValue() + 1);
                        // 头盔损坏
                        if (helmet.getDamageValue() >= helmet.getMaxDamage()) {
                            // Once damage reaches the maximum, the head slot is emptied.
                            player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
                        }
                    }
                } else {
                    // 无头盔，直接燃烧
                    player.setRemainingFireTicks(20);
                }
            }
        }

        // 飞行能力（限时飞行机制）
        if (form.canFly()) {
            // 检查玩家是否在飞行
            boolean isFlying = player.getAbilities().flying || 
                (!player.onGround() && player.getAbilities().mayfly && player.getDeltaMovement().y > -0.08);
            
            // 检查是否在冷却中
            if (state.isFlyOnCooldown(serverTickCount)) {
                // 冷却中，禁用飞行能力（如果之前有飞行能力则需要同步）
                boolean wasFlying = player.getAbilities().mayfly || player.getAbilities().flying;
                // During cooldown flight is cleared every tick. The ability packet is sent only if
                // mayfly or flying was on, so it goes once rather than every tick.
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                if (wasFlying) {
                    player.onUpdateAbilities();
                }
                // 冷却中如果玩家试图飞行，给予向下力导致下落
                if (!player.onGround()) {
                    // Anyone airborne during cooldown has upward or slow-falling speed forced to
                    // -0.1, so hovering at 0.0 becomes -0.1. Faster falls are left alone.
                    net.minecraft.world.phys.Vec3 vel = player.getDeltaMovement();
                    if (vel.y > -0.1) {
                        player.setDeltaMovement(vel.x, Math.min(vel.y, -0.1), vel.z);
                    }
                }
                // 冷却中重置飞行状态
                if (state.isFlying()) {
                    // Ending the session here means a new flight after cooldown starts fresh
                    // through startFlying.
                    state.stopFlying();
                }
            } else {
                // 不在冷却中，启用飞行能力让客户端显示按钮
                if (!player.getAbilities().mayfly) {
                    // Outside cooldown mayfly is turned on so the client allows toggling flight.
                    // It is synced only when it actually changes.
                    player.getAbilities().mayfly = true;
                    player.onUpdateAbilities();
                }
                
                // 检查是否正在使用飞行
                if (isFlying) {
                    // 首次开始飞行
                    if (!state.isFlying()) {
                        // The start tick is recorded once per session, on the first tick flight is
                        // detected.
                        state.startFlying(serverTickCount);
                    }
                    
                    // 检查总飞行时间是否用完
                    long remainingTicks = state.getFlyRemainingTicks(serverTickCount);
                    // When time runs out, flight and mayfly are both cleared and the cooldown
                    // starts at this tick, so the cooldown branch takes over next tick.
                    if (remainingTicks <= 0) {
                        // 飞行时间用完，强制落地并禁用飞行能力
                        player.getAbilities().flying = false;
                        player.getAbilities().mayfly = false;  // 禁用飞行能力
                        player.onUpdateAbilities();
                        state.stopFlying();
                        state.startFlyCooldown(serverTickCount);  // 开始冷却
                    } else if (remainingTicks <= ReincarnationState.FLY_COUNTDOWN_START_TICKS) {
                        // 剩余10秒（200 ticks）倒计时，每秒更新一次
                        int currentSecond = (int) Math.ceil(remainingTicks / 20.0);
                        // The seconds shown are ceil(remaining/20), so 200 shows 10, 185 also
                        // shows 10 and 180 shows 9. The message is sent only when this number
                        // changes, about once per second.
                        if (currentSecond != state.getLastFlyCountdownSecond()) {
                            state.setLastFlyCountdownSecond(currentSecond);
                            player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket(
                                net.minecraft.network.chat.Component.translatable("rebirthascreatures.message.fly_countdown", currentSecond)
                            ));
                        }
                    }
                } else {
                    // 停止飞行，重置状态
                    if (state.isFlying()) {
                        // Landing or falling fast enough ends the session.
                        state.stopFlying();
                    }
                }
            }
        } else {
            // 不具备飞行能力的形态，且不是创造/观察者模式，才禁用飞行
            if (!player.isCreative() && !player.isSpectator() &&
                (player.getAbilities().mayfly || player.getAbilities().flying)) {
                // Creative and spectator players keep flight. A survival player in a non-flying
                // form, for example after leaving a flying form, loses mayfly and flying.
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
        }

        // 滑翔能力
        if (form.canGlide() && !player.onGround() && player.getDeltaMovement().y < -0.1) {
            // Falling faster than -0.1 is capped at -0.15, so -0.5 becomes -0.15. Fall distance is
            // cleared so landing does no damage.
            net.minecraft.world.phys.Vec3 vel = player.getDeltaMovement();
            player.setDeltaMovement(vel.x, Math.max(vel.y, -0.15), vel.z);
            player.fallDistance = 0;
        }

        // The survival count is read after this tick's increment and drives the periodic effects
        // below.
        long survivalTicks = state.getCurrentFormSurvivalTicks();

        // 自动拾取
        if (form.autoPickup()) {
            // Looks for item entities within a box grown 6 blocks in every direction around the
            // player.
            java.util.List<net.minecraft.world.entity.item.ItemEntity> items = player.level().getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class,
                player.getBoundingBox().inflate(6.0)
            );
            for (net.minecraft.world.entity.item.ItemEntity item : items) {
                if (item.isAlive()) {
                    // 先检查距离，如果玩家已经靠近，直接拾取
                    double distance = item.distanceTo(player);
                    // Items closer than 1.5 blocks go straight into the inventory. Farther items
                    // are pulled toward the player instead.
                    if (distance < 1.5) {
                        // 直接将物品添加到玩家背包
                        ItemStack stack = item.getItem();
                        // Inventory.add shrinks the passed stack by the amount it stores, so a
                        // partial insert leaves the remainder in stack.
                        boolean added = player.getInventory().add(stack);
                        if (added || stack.isEmpty()) {
                            // The entity is discarded when fully stored. Otherwise the remainder
                            // is written back and stays on the ground.
                            item.discard(); // 拾取成功或物品已空，移除实体
                        } else {
                            // 背包满了，保留物品
                            item.setItem(stack);
                        }
                    } else {
                        // 距离较远，添加移动效果
                        net.minecraft.world.phys.Vec3 playerPos = player.position();
                        net.minecraft.world.phys.Vec3 itemPos = item.position();
                        // Distance is at least 1.5 here, so the direction is never a zero vector.
                        // The item is set moving at 0.3 blocks per tick toward the player's feet.
                        net.minecraft.world.phys.Vec3 direction = playerPos.subtract(itemPos).normalize();
                        // 吸附效果
                        item.setDeltaMovement(direction.scale(0.3));
                    }
                }
            }
        }

        // 周期性夜视（3分钟开/3分钟关）
        if (form.periodicNightVision()) {
            // In a 7200-tick cycle the first 3600 ticks are on. A count of 5000 gives 5000, which
            // is off, and 8000 gives 800, which is on. The 400-tick effect is added only when
            // absent, so it can last up to 400 ticks past the on window.
            long cycle = survivalTicks % (3600 + 3600); // 夜视开/关各 3600 tick
            if (cycle < 3600 && !player.hasEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION)) {
                // Both flags are false, so the effect is not ambient and shows no particles.
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400, 0, false, false));
            }
        }

        // 周期性饱和（每6分钟周期中前1分钟）
        if (form.periodicSaturation()) {
            // Only the first 1200 ticks of each 7200 count, for example 7300 gives 100, which is
            // on. The 200-tick effect is added only when absent.
            long cycle = survivalTicks % 7200;
            if (cycle < 1200 && !player.hasEffect(net.minecraft.world.effect.MobEffects.SATURATION)) {
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.SATURATION, 200, 0, false, false));
            }
        }

        // 跳跃提升（狐狸，常驻跳跃提升I）
        if ("fox".equals(form.id()) && !player.hasEffect(net.minecraft.world.effect.MobEffects.JUMP_BOOST)) {
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.JUMP_BOOST, 40, 0, false, false));
        }

        // 检查天赋解锁（每 400 tick = 20秒检查一次，减少开销）
        if (state.getCurrentFormSurvivalTicks() % 400 == 0) {
            // Checked when the form survival count is a multiple of 400, after this tick's
            // increment.
            checkTalentUnlocks(player, state);
        }

        // 每秒向客户端同步一次功德值和形态
        if (state.getCurrentFormSurvivalTicks() % 20 == 0) {
            // Merit and form id go to the player's own client every 20 survival ticks.
            com.github.mitetra.rebirthascreatures.network.ReincarnationNetworking.sendMeritSync(player, state.getMerit(), state.getCurrentFormId());
        }

        // The manager is marked changed every tick for every player, because the survival counter
        // changes each tick.
        manager.setDirty();
    }

    /**
     * 检查并解锁天赋
     */
    public static void checkTalentUnlocks(ServerPlayer player, ReincarnationState state) {
        // Goes through every registered talent, so one call can unlock several at once.
        for (Talent talent : TalentRegistry.getAll().values()) {
            // Talents already unlocked are skipped. Nothing here locks a talent again when merit
            // later falls below its requirement.
            if (!state.isTalentUnlocked(talent.id()) && state.getMerit() >= talent.meritRequirement()) {
                // Each unlock also sends a chat message with the talent's translated name and
                // description.
                state.unlockTalent(talent.id());
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                    "rebirthascreatures.message.talent_unlocked",
                    net.minecraft.network.chat.Component.translatable(talent.getTranslationKey()),
                    talent.description()
                ));
            }
        }
    }

    /**
     * 处理技能使用（按键调用）
     */
    public static void handleUseAbility(ServerPlayer player) {
        // Every ability flag on the form is checked in turn, so a form with several abilities
        // fires all of them in one press under one cooldown.
        ReincarnationStateManager manager = ReincarnationStateManager.get(player.level().getServer());
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());
        ReincarnationForm form = state.getCurrentForm();

        // 检查冷却
        if (state.isAbilityOnCooldown(serverTickCount)) {
            // An early return on cooldown skips setDirty and changes nothing.
            return;
        }

        boolean abilityUsed = false;
        // The last branch that sets cooldownTicks decides the cooldown, so a form with both the
        // wither skull and phantom dive gets 60, not 40.
        long cooldownTicks = 60; // 默认 3 秒

        // 发射火球
        if (form.canShootFireballs()) {
            net.minecraft.world.phys.Vec3 lookDir = player.getLookAngle();
            net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball fireball = 
                new net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball(
                    player.level(), player, lookDir, 1); // power = 1
            fireball.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            // The fireball starts just below eye height, and its velocity is overwritten with the
            // look vector times 1.5.
            fireball.setDeltaMovement(lookDir.scale(1.5)); // 速度
            player.level().addFreshEntity(fireball);
            abilityUsed = true;
        }

        // 发射蜘蛛网（蜘蛛：生成临时蜘蛛网方块）
        if ("spider".equals(form.id())) {
            // 射线检测目标位置（最大距离 5 格）
            net.minecraft.world.phys.HitResult hitResult = player.pick(5.0, 1.0f, false);
            // The web goes into the free block in front of a hit face, or 5 blocks along the look
            // ray when nothing is hit.
            BlockPos targetPos;
            
            if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                net.minecraft.world.phys.BlockHitResult blockHit = (net.minecraft.world.phys.BlockHitResult) hitResult;
                // relative steps out of the hit face. Hitting the top of a block at y=64 targets
                // y=65.
                targetPos = blockHit.getBlockPos().relative(blockHit.getDirection());
            } else {
                // 未命中方块，使用视线方向 5 格处
                net.minecraft.world.phys.Vec3 lookDir = player.getLookAngle();
                // The miss point is measured from the eye, not the feet.
                targetPos = BlockPos.containing(
                    player.getX() + lookDir.x * 5.0,
                    player.getEyeY() + lookDir.y * 5.0,
                    player.getZ() + lookDir.z * 5.0);
            }
            
            // 放置蜘蛛网（如果目标位置是空气）
            if (player.level().getBlockState(targetPos).isAir()) {
                // Flag 3 updates neighbours and sends the change to clients.
                player.level().setBlock(targetPos, net.minecraft.world.level.block.Blocks.COBWEB.defaultBlockState(), 3);
                // 记录临时蜘蛛网位置和时间（600 tick = 30秒后消失）
                temporaryCobwebs.put(net.minecraft.core.GlobalPos.of(player.level().dimension(), targetPos.immutable()), serverTickCount);
                // abilityUsed is set only when a web was placed, so pressing at an occupied spot
                // starts no cooldown.
                abilityUsed = true;
            }
        }

        // 传送 - 向准星方向传送
        if (form.canTeleport()) {
            // 尝试传送到准星指向的位置（最大距离 8 格）
            net.minecraft.world.phys.HitResult hitResult = player.pick(8.0, 1.0f, false);
            if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                net.minecraft.world.phys.BlockHitResult blockHit = (net.minecraft.world.phys.BlockHitResult) hitResult;
                BlockPos pos = blockHit.getBlockPos().relative(blockHit.getDirection());
                // Lands centred on the block next to the hit face, at that block's floor height.
                player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            } else {
                // 未命中方块，使用视线方向 8 格处
                net.minecraft.world.phys.Vec3 lookDir = player.getLookAngle();
                // The miss case keeps the current height and moves only the horizontal part of the
                // look vector times 8. Looking straight up moves almost nowhere.
                player.teleportTo(
                    player.getX() + lookDir.x * 8.0,
                    player.getY(),
                    player.getZ() + lookDir.z * 8.0);
            }
            // 传送后清除摔落伤害
            player.fallDistance = 0;
            // Fall distance was cleared above so the move causes no fall damage.
            abilityUsed = true;
        }

        // 爆炸 - 不伤害自己
        if (form.canExplode()) {
            // 临时开启无敌，确保爆炸不伤害自己
            boolean originalInvulnerable = player.getAbilities().invulnerable;
            // The old invulnerable value is saved and put back right after explode, so
            // invulnerability covers only that call.
            player.getAbilities().invulnerable = true;
            
            // The player is passed as the explosion's source entity.
            player.level().explode(player,
                player.getX(), player.getY(), player.getZ(),
                3.0f,  // 爆炸威力
                false,  // 不触发火焰
                net.minecraft.world.level.Level.ExplosionInteraction.NONE  // 不破坏方块
            );
            
            // 恢复无敌状态
            player.getAbilities().invulnerable = originalInvulnerable;
            // The explosion uses power 3, with no fire and no block breaking.
            abilityUsed = true;
        }
        
        // 发射箭 - 从眼睛前方发射
        if (form.canShootArrow()) {
            // A plain arrow is spawned with no item stack, just below eye height.
            net.minecraft.world.phys.Vec3 lookDir = player.getLookAngle();
            net.minecraft.world.entity.projectile.arrow.Arrow arrow = 
                new net.minecraft.world.entity.projectile.arrow.Arrow(
                    player.level(), player, ItemStack.EMPTY, null);
            arrow.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            // Speed 2.0 and inaccuracy 1.0. Base damage is set to 2.0 after shooting.
            arrow.shoot(lookDir.x, lookDir.y, lookDir.z, 2.0f, 1.0f);
            // 设置箭矢伤害
            arrow.setBaseDamage(2.0);
            player.level().addFreshEntity(arrow);
            abilityUsed = true;
        }
        
        // 发射缓慢箭 - 2发
        if (form.canShootSlownessArrow()) {
            // Two arrows. The second has its look vector turned 0.15 radians around the Y axis.
            for (int i = 0; i < 2; i++) {
                net.minecraft.world.phys.Vec3 lookDir = player.getLookAngle();
                if (i == 1) {
                    // 第二发略微偏移方向
                    lookDir = lookDir.yRot(0.15f);  // 水平偏移约8.6度
                }
                net.minecraft.world.entity.projectile.arrow.Arrow arrow = 
                    new net.minecraft.world.entity.projectile.arrow.Arrow(
                        player.level(), player, ItemStack.EMPTY, null);
                arrow.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
                arrow.shoot(lookDir.x, lookDir.y, lookDir.z, 2.0f, 1.0f);
                // Each slowness arrow has base damage 1.0, half that of the plain arrow.
                arrow.setBaseDamage(1.0);
                // 添加缓慢效果（缓慢III，5秒=100 ticks）
                arrow.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.SLOWNESS, 100, 2));
                player.level().addFreshEntity(arrow);
            }
            abilityUsed = true;
        }
        
        // 发射凋灵之首
        if (form.canShootWitherSkull()) {
            // The look vector scaled by 20 is passed to the skull as its direction.
            net.minecraft.world.phys.Vec3 lookDir = player.getLookAngle().scale(20.0);
            net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull skull = 
                new net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull(
                    player.level(), player, lookDir);
            skull.setPos(player.getX(), player.getEyeY(), player.getZ());
            skull.setDangerous(true);  // 设置为危险（会爆炸）
            player.level().addFreshEntity(skull);
            abilityUsed = true;
            // This shorter cooldown holds only if the phantom branch below does not reset it.
            cooldownTicks = 40; // 凋灵之首冷却更短
        }
        
        // 俯冲攻击（幻翼）- 设置冲刺状态，实际移动在每tick处理
        if ("phantom".equals(form.id())) {
            // 设置 30 tick 冲刺持续时间
            state.setPhantomDiveTicks(30);
            abilityUsed = true;
            cooldownTicks = 60;
        }

        // 标记技能使用
        if (abilityUsed) {
            // The cooldown is recorded from the current tick, and only when at least one ability
            // fired.
            state.markAbilityUsed(serverTickCount, cooldownTicks);
        }

        // Marks the manager changed even when no ability fired.
        manager.setDirty();
    }
}
