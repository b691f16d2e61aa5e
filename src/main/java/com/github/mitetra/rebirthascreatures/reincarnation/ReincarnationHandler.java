/*
 * Runs the server-side reincarnation flow for a player. On death or respawn, the code loads the
 * player's persistent ReincarnationState by UUID and draws a new creature form from a weighted
 * pool. That pool is shaped by merit, unlocked talents, blessing charges and repeat history.
 * applyReincarnation then resets the player, re-adds transient talent and bond modifiers, syncs
 * clients and finally runs the reverse-reincarnation check. returnToHuman and forceReincarnate
 * skip the random draw and go straight to applyReincarnation. Each entry point calls setDirty only
 * after it has changed state. Talent and bond modifiers use fixed identifiers and are removed
 * before being re-added, so a bonus from an earlier form does not carry over.
 */
package com.github.mitetra.rebirthascreatures.reincarnation;

import com.github.mitetra.rebirthascreatures.Reincarnation;
import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.FormTier;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;
import com.github.mitetra.rebirthascreatures.network.ReincarnationNetworking;
import com.github.mitetra.rebirthascreatures.talent.TalentRegistry;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 转生核心逻辑处理器。
 * 处理玩家死亡与重生事件, 选择新身份, 应用属性和效果,
 * 标记转生状态待保存, 处理返回人类机制,
 * 以及 Bond 加成和 Talent 效果的应用。
 * <p>
 * 本处理器是转生系统的中枢, 协调多个子系统完成转生流程。
 * 所有方法均在 Server 端调用, 客户端通过网络包同步状态。
 */
public class ReincarnationHandler {

    /** 转生选择所用的随机数生成器 */
    private static final Random RANDOM = new Random();

    // ==================== 玩家死亡处理 ====================

    /**
     * 处理玩家死亡事件 (不带死亡来源)。
     * <p>
     * 不传递死亡伤害源, 不会执行死亡掉落。
     *
     * @param player 发生死亡的玩家实体
     */
    public static void handlePlayerDeath(ServerPlayer player) {
        // Passing a null source skips the reflective loot drop, so dropped stays false and the
        // inventory is kept.
        handlePlayerDeath(player, null);
    }

    /**
     * 处理玩家死亡事件 (带死亡来源)。
     * <p>
     * 死亡流程:
     * 1. 获取/创建玩家的转生状态, 标记首次死亡
     * 2. 通过反射调用死亡掉落方法
     * 3. 清空物品栏
     * 4. 随机选择新身份并应用
     * 5. 发送标题和详情消息
     *
     * @param player       发生死亡的玩家实体
     * @param damageSource 导致死亡的伤害来源 (可为 null)
     */
    public static void handlePlayerDeath(ServerPlayer player, DamageSource damageSource) {
        // The manager is fetched only so it can be marked dirty at the end; the state itself comes
        // from the static getOrCreate keyed by the player's UUID.
        ReincarnationStateManager manager = ReincarnationStateManager.get(
                player.level().getServer()
        );
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        // ---- 1. 标记首次死亡 ----
        if (!state.hasDiedOnce()) {
            // Setting this flag is what lets handleRespawn go ahead with a reincarnation later.
            state.setHasDiedOnce(true);
        }

        // ---- 2. 通过反射调用死亡掉落方法 (失败时静默跳过) ----
        boolean dropped = false;
        if (damageSource != null) {
            try {
                // The method is looked up by name and parameter types; if no such declared method
                // exists at runtime, the NoSuchMethodException is caught below and dropped stays
                // false.
                Method dropMethod = LivingEntity.class.getDeclaredMethod(
                        "dropAllDeathLoot", ServerLevel.class, DamageSource.class
                );
                // setAccessible lets the reflective call pass Java access checks whatever the
                // method's modifiers are.
                dropMethod.setAccessible(true);
                dropMethod.invoke(player, player.level(), damageSource);
                // Reached only when invoke returned normally, so the inventory is cleared only
                // after the loot has actually been dropped.
                dropped = true;
            } catch (Exception ignored) {
            }
        }

        // ---- 3. 清空物品栏 (掉落失败时保留, 以免物品消失) ----
        if (dropped) player.getInventory().clearContent();

        // ---- 4. 选择并应用新身份 ----
        ReincarnationForm newForm = selectRandomForm(state);
        // selectRandomForm has already read the blessing count, and applyReincarnation spends one
        // charge afterwards, so the charge being spent still boosts this draw.
        applyReincarnation(player, state, newForm);

        // ---- 5. 发送消息 ----
        sendTitle(player,
                Component.translatable("rebirthascreatures.message.reincarnation_start"),
                Component.translatable("rebirthascreatures.message.reincarnated_as",
                        Component.translatable(newForm.getTranslationKey()),
                        Component.translatable(newForm.tier().getTranslationKey())),
                10, 40, 10);
        // The advantage and weakness lines go to chat after the title; the title timings 10, 40
        // and 10 ticks are 0.5 s fade-in, 2 s on screen and 0.5 s fade-out at 20 ticks per second.
        player.sendSystemMessage(Component.translatable("rebirthascreatures.message.advantage",
                Component.translatable(newForm.getAdvantageTranslationKey())));
        player.sendSystemMessage(Component.translatable("rebirthascreatures.message.weakness",
                Component.translatable(newForm.getWeaknessTranslationKey())));

        // Marks the saved data for writing after the death flag, history, count and blessing
        // charges have all changed.
        manager.setDirty();
    }

    // ==================== 玩家重生处理 ====================

    /**
     * 处理玩家重生事件。
     * <p>
     * 重生流程:
     * 1. 获取/创建玩家状态, 仅对已死亡过的玩家执行
     * 2. 随机选择新身份并应用
     * 3. 发送标题和详情消息
     *
     * @param player 重生的玩家实体
     */
    public static void handleRespawn(ServerPlayer player) {
        // Same lookup as in handlePlayerDeath: the manager is used only for setDirty, and the
        // state comes from getOrCreate by UUID.
        ReincarnationStateManager manager = ReincarnationStateManager.get(
                player.level().getServer()
        );
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        // 仅对已死亡过的玩家处理转生
        if (!state.hasDiedOnce()) {
            // Players who have never died keep their current form, and the manager is not marked
            // dirty.
            return;
        }

        ReincarnationForm newForm = selectRandomForm(state);
        applyReincarnation(player, state, newForm);

        // Same title sequence and timings as on death, so a respawn and a death look identical to
        // the player.
        sendTitle(player,
                Component.translatable("rebirthascreatures.message.reincarnation_start"),
                Component.translatable("rebirthascreatures.message.reincarnated_as",
                        Component.translatable(newForm.getTranslationKey()),
                        Component.translatable(newForm.tier().getTranslationKey())),
                10, 40, 10);
        player.sendSystemMessage(Component.translatable("rebirthascreatures.message.advantage",
                Component.translatable(newForm.getAdvantageTranslationKey())));
        player.sendSystemMessage(Component.translatable("rebirthascreatures.message.weakness",
                Component.translatable(newForm.getWeaknessTranslationKey())));

        // Saves the changes that applyReincarnation made to history, count and blessing charges.
        manager.setDirty();
    }

    // ==================== 随机选择 ====================

    /**
     * 从加权池中随机选择一个转生形态。
     * <p>
     * 选择算法:
     * 1. 根据当前功德值获取所有可用形态
     * 2. 为每个形态计算权重: 基础权重 x Talent 修正 x 祝福修正 x 重复惩罚
     * 3. 使用轮盘赌 (Roulette Wheel) 选择算法
     * 4. 当总权重为 0 时, 使用防御性后备方案
     * <p>
     * Talent 效果 (乘算到权重上):
     * - 幸运转生: RARE x1.5, LEGENDARY x2.0, EPIC x1.3
     * - 稳定转生: 上一次转生形态权重 x0.1
     * <p>
     * 祝福次数 n (乘算):
     * - RARE x(1 + 0.2n), EPIC x(1 + 0.3n), LEGENDARY x(1 + 0.5n)
     * <p>
     * 重复惩罚 (乘算):
     * - mooshroom: x0.3
     * - 连续重复同一形态: x0
     *
     * @param state 服务端玩家转生状态
     * @return 随机选择的转生形态
     */
    public static ReincarnationForm selectRandomForm(ReincarnationState state) {
        // Merit only decides which forms are candidates; none of the weight multipliers below
        // depend on it.
        int merit = state.getMerit();
        List<ReincarnationForm> available = FormRegistry.getAvailableForms(merit);
        // Logs merit and the candidate ids for every draw, which helps when a form never seems to
        // appear.
        Reincarnation.LOGGER.info(
            "转生选择: merit={}, availableCount={}, forms={}",
            merit, available.size(), available.stream().map(ReincarnationForm::id).toList()
        );

        // 无可用形态时以鸡形态兜底
        if (available.isEmpty()) {
            // An empty pool returns the chicken directly, without weighting and without drawing a
            // random number.
            return FormRegistry.CHICKEN;
        }

        // ---- 加权随机选择 (Roulette Wheel Selection) ----
        double totalWeight = 0;
        // weights lines up index by index with available, so the roulette loop can reuse the
        // values without recomputing them.
        double[] weights = new double[available.size()];

        // 检查幸运转生 Talent 是否已解锁
        boolean hasLuckyTalent = state.isTalentUnlocked(
                TalentRegistry.LUCKY_REINCARNATION.id()
        );
        // 检查稳定转生 Talent 是否已解锁
        boolean hasStableTalent = state.isTalentUnlocked(
                TalentRegistry.STABLE_REINCARNATION.id()
        );
        // 当前剩余的祝福次数
        int blessingBonus = state.getBlessingCharges();

        for (int i = 0; i < available.size(); i++) {
            ReincarnationForm form = available.get(i);
            // Every form starts from its tier's base weight, and each rule below multiplies it.
            double w = form.tier().getBaseWeight();

            // --- 幸运转生加成 ---
            // 提高 RARE (x1.5), LEGENDARY (x2.0), EPIC (x1.3) 的抽取概率
            if (hasLuckyTalent) {
                // A form has exactly one tier, so at most one of these three multipliers applies
                // to it.
                if (form.tier() == FormTier.RARE) {
                    w *= 1.5;
                }
                if (form.tier() == FormTier.LEGENDARY) {
                    w *= 2.0;
                }
                if (form.tier() == FormTier.EPIC) {
                    w *= 1.3;
                }
            }

            // --- 祝福次数加成 ---
            // 祝福次数越多, 稀有及以上形态权重越高
            if (blessingBonus > 0) {
                // Example with 3 charges: RARE gets ×1.6, EPIC ×1.9 and LEGENDARY ×2.5; together
                // with the lucky talent a LEGENDARY form ends up at base ×2.0×2.5 = ×5.
                if (form.tier() == FormTier.RARE) w *= (1.0 + 0.2 * blessingBonus);
                if (form.tier() == FormTier.EPIC) w *= (1.0 + 0.3 * blessingBonus);
                if (form.tier() == FormTier.LEGENDARY) w *= (1.0 + 0.5 * blessingBonus);
            }

            // --- 重复形态惩罚 ---
            // 连续重复的形态权重归零; mooshroom 权重额外降为 30%
            if (state.isConsecutiveDuplicate(form.id())) {
                // Zeroing before the later multipliers means nothing below can bring the weight
                // back above zero.
                w = 0.0;
            }
            if ("mooshroom".equals(form.id())) {
                // The mooshroom cut applies on top of any talent or blessing boost, e.g. a base of
                // 10 with ×1.5 becomes 4.5.
                w *= 0.3;
            }

            // --- 稳定转生 ---
            // 上一次转生形态权重降低至原来的 10%
            if (hasStableTalent && form.id().equals(state.getLastFormId())) {
                // If the last form is also a consecutive duplicate, its weight is already 0 and
                // this ×0.1 changes nothing.
                w *= 0.1;
            }

            weights[i] = w;
            // totalWeight is the width of the roulette wheel that the draw below spins over.
            totalWeight += w;
        }

        // ---- 轮盘赌选择 ----
        if (totalWeight <= 0) {
            // 防御性回退: 如果所有权重都是 0（如重复惩罚排除了全部选项）,
            // 返回第一个非上一次形态的选项
            for (ReincarnationForm form : available) {
                // The fallback is deterministic: it returns the first candidate in registry order
                // whose id differs from the last form, not a random one.
                if (!form.id().equals(state.getLastFormId())) {
                    return form;
                }
            }
            // 真的只有一个选项就给它
            return available.get(0);
        }

        // r lies in [0, totalWeight); for weights [2, 0, 1] and r = 2.5, the cumulative sums are
        // 2, 2 and 3, so the third form is chosen and the zero-weight one is stepped over.
        double r = RANDOM.nextDouble() * totalWeight;
        double cumulative = 0;
        for (int i = 0; i < available.size(); i++) {
            cumulative += weights[i];
            if (r <= cumulative) {
                return available.get(i);
            }
        }
        // Catches the case where floating-point rounding leaves r just above the final cumulative
        // sum.
        return available.get(available.size() - 1);
    }

    // ==================== 应用转生 ====================

    /**
     * 将选定的转生形态应用到玩家。
     * <p>
     * 应用流程:
     * 1. 记录转生历史并增加转生计数
     * 2. 扣除一次祝福次数
     * 3. 通过 ReincarnationForm.applyAttributes() 更新所有属性
     * 4. 重置食物, 消除火焰, 清除坠落距离
     * 5. 隐身处理: 非人形态隐形
     * 6. 重置飞行额度和形态冷却
     * 7. 清除所有活跃效果
     * 8. 应用 Talent 加成和 Bond 加成
     * 9. 应用形态特殊效果
     * 10. 同步状态到客户端
     * 11. 检查返祖条件
     *
     * @param player 玩家实体
     * @param state  服务端玩家转生状态
     * @param form   要应用的转生形态
     */
    public static void applyReincarnation(ServerPlayer player,
                                           ReincarnationState state,
                                           ReincarnationForm form) {
        // ---- 1. 记录转生历史 ----
        state.recordFormHistory(form.id());
        // History and count change for every path into this method, including forced and human
        // forms.
        state.incrementReincarnationCount();

        // ---- 2. 扣除一次祝福次数 ----
        if (state.getBlessingCharges() > 0) {
            // Charges never go below zero, and returnToHuman and forceReincarnate also spend a
            // charge because they run through here.
            state.setBlessingCharges(state.getBlessingCharges() - 1);
        }

        // ---- 3. 更新属性 (由 ReincarnationForm 处理) ----
        form.applyAttributes(player);

        // ---- 4. 重置食物和状态 ----
        player.getFoodData().setFoodLevel(20);
        // Food is set to its full 20 with 5 saturation, whatever hunger the previous form had.
        player.getFoodData().setSaturation(5.0f);
        player.clearFire();
        // Clearing fall distance stops a fall in progress from damaging the new form when it
        // lands.
        player.fallDistance = 0;

        // ---- 5. 隐身处理 (非人形态隐形) ----
        boolean isHuman = form.id().equals("human");
        // Only the exact id "human" stays visible; every other form id makes the player invisible.
        player.setInvisible(!isHuman);

        // ---- 6. 重置飞行和冷却 ----
        state.resetFlightAndCooldowns();
        state.setActiveSurvivalTicks(0);
        state.setEvolutionCountdownTicks(-1);

        // 更新游戏模式能力以适配新形态
        player.getAbilities().flying = false;
        // flying is cleared first, so a form without flight drops from the air; onUpdateAbilities
        // then sends the new abilities to the client.
        player.getAbilities().mayfly = form.canFly();
        player.onUpdateAbilities();

        // ---- 7. 清除所有效果 ----
        for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
            // Iterating over a copy is needed because removeEffect changes the live effect
            // collection, which would fail mid-iteration.
            player.removeEffect(effect.getEffect());
        }

        // ---- 8. 应用 Talent 和 Bond 效果 ----
        applyTalentBonuses(player, state, form);
        applyBondBonus(player, state, form);

        // ---- 9. 应用形态特殊效果 ----
        applyFormSpecialEffects(player, form);

        // ---- 10. 发送数据包同步 ----
        ReincarnationNetworking.sendMeritSync(player, state.getMerit(), form.id());
        // The form id is broadcast so other clients learn the new form too, not just this player.
        ReincarnationNetworking.broadcastFormSync(player, form.id());

        Reincarnation.LOGGER.info(
                "玩家 {} 转生为 {}", player.getName().getString(), form.id()
        );

        // ---- 11. 检查返祖条件 ----
        ReverseReincarnation.checkAfterReincarnation(player, state);
    }

    // ==================== 属性修饰器 ID ====================

    /** 全知 Talent 的最大生命值属性修饰器 ID */
    private static final Identifier TALENT_ALL_KNOWING_HEALTH_ID =
            Reincarnation.id("talent_all_knowing_health");

    /** 全知 Talent 的移动速度属性修饰器 ID */
    private static final Identifier TALENT_ALL_KNOWING_SPEED_ID =
            Reincarnation.id("talent_all_knowing_speed");

    /** 逆境求生 Talent 的盔甲属性修饰器 ID */
    private static final Identifier TALENT_ADVERSITY_ARMOR_ID =
            Reincarnation.id("talent_adversity_armor");

    /**
     * 应用所有已解锁 Talent 的属性加成。
     * <p>
     * 先移除旧的 Talent 修饰器, 再按解锁情况重新添加:
     * 1. 全知 (ALL_KNOWING): +2 最大生命, +10% 移动速度, 并回满生命值
     * 2. 逆境求生 (ADVERSITY_SURVIVAL): 普通形态 (COMMON) +2 盔甲
     *
     * @param player   玩家实体
     * @param state    服务端玩家状态
     * @param form     当前转生形态
     */
    private static void applyTalentBonuses(ServerPlayer player,
                                            ReincarnationState state,
                                            ReincarnationForm form) {
        // All three talent modifiers are removed unconditionally first, so losing a talent or
        // leaving the COMMON tier also takes its bonus away.
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(TALENT_ALL_KNOWING_HEALTH_ID);
        }

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.removeModifier(TALENT_ALL_KNOWING_SPEED_ID);
        }

        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            armorAttr.removeModifier(TALENT_ADVERSITY_ARMOR_ID);
        }

        if (state.isTalentUnlocked(TalentRegistry.ALL_KNOWING.id())) {
            if (healthAttr != null) {
                // ADD_VALUE 2.0 adds a flat 2 health points, one heart, to max health.
                healthAttr.addTransientModifier(new AttributeModifier(
                    TALENT_ALL_KNOWING_HEALTH_ID, 2.0,
                    AttributeModifier.Operation.ADD_VALUE
                ));
            }
            if (speedAttr != null) {
                // ADD_MULTIPLIED_BASE 0.10 adds 10% of the base value; a base speed of 0.1 gains
                // 0.01.
                speedAttr.addTransientModifier(new AttributeModifier(
                    TALENT_ALL_KNOWING_SPEED_ID, 0.10,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                ));
            }
            // The full heal happens only with this talent, and it uses max health as it stands at
            // this moment.
            player.setHealth(player.getMaxHealth());
        }

        // The armor bonus needs both the talent and a COMMON-tier form; any other tier leaves the
        // armor as it was after the removal above.
        if (state.isTalentUnlocked(TalentRegistry.ADVERSITY_SURVIVAL.id())
                && form.tier() == FormTier.COMMON && armorAttr != null) {
            armorAttr.addTransientModifier(new AttributeModifier(
                    TALENT_ADVERSITY_ARMOR_ID, 2.0,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    // ==================== 形态特殊效果 ====================

    /**
     * 应用形态的特殊效果。
     * <p>
     * 当前没有任何形态拥有特殊效果。
     *
     * @param player 玩家实体
     * @param form   当前转生形态
     */
    private static void applyFormSpecialEffects(ServerPlayer player,
                                                 ReincarnationForm form) {
    }

    // ==================== Bond 加成 ====================

    /** Bond 加成的属性修饰器 ID */
    private static final Identifier BOND_HEALTH_ID =
            Reincarnation.id("bond_health");
    /**
     * Each attribute has its own id, so every bond bonus can be removed on its own without
     * touching the others.
     */
    private static final Identifier BOND_SPEED_ID =
            Reincarnation.id("bond_speed");
    private static final Identifier BOND_DAMAGE_ID =
            Reincarnation.id("bond_damage");
    private static final Identifier BOND_ARMOR_ID =
            Reincarnation.id("bond_armor");

    /**
     * 应用 Bond 加成。
     * <p>
     * 先移除旧的 Bond 修饰器并记录本次应用的 Bond 等级,
     * 等级大于 0 时根据当前形态提供对应属性加成 (按等级线性叠加)。
     * <p>
     * 每个 Bond 等级提供:
     * - 鸡: +2% 速度
     * - 牛/哞菇: +3% 最大生命值
     * - 羊: +2% 最大生命值, +0.5 盔甲
     * - 猪/狐狸/蝙蝠/悦灵: +3% 速度
     * - 僵尸/狼/幻翼/凋灵骷髅: +3% 攻击力
     * - 骷髅/蜘蛛: +2% 速度, +2% 攻击力
     * - 苦力怕/流浪者/村民/末影人/恶魂: +2.5% 最大生命值
     * - 凋灵: +5% 最大生命值, +5% 攻击力
     *
     * @param player 玩家实体
     * @param state  转生状态
     * @param form   当前转生形态
     */
    public static void applyBondBonus(ServerPlayer player,
                                       ReincarnationState state,
                                       ReincarnationForm form) {
        // The bond level is a per-player state value and scales every bonus below linearly.
        int level = state.getBondLevel();

        // ---- 清除旧加成 ----
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) healthAttr.removeModifier(BOND_HEALTH_ID);
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) speedAttr.removeModifier(BOND_SPEED_ID);
        AttributeInstance damageAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damageAttr != null) damageAttr.removeModifier(BOND_DAMAGE_ID);
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) armorAttr.removeModifier(BOND_ARMOR_ID);

        // The applied level is recorded even when it is zero or less, before the early return.
        state.setLastAppliedBondLevel(level);
        // A level of zero or less leaves the player with no bond modifiers at all, because all
        // four were just removed.
        if (level <= 0) return;

        String id = form.id();
        double healthPct = 0, speedPct = 0, damagePct = 0, armorFlat = 0;

        // ---- 根据形态分配特化加成 ----
        switch (id) {
            // Matching is on the exact form id; any id not listed falls to default and gets no
            // bond bonus, including "human".
            case "chicken" -> speedPct = 0.02;
            case "cow", "mooshroom" -> healthPct = 0.03;
            case "sheep" -> { healthPct = 0.02; armorFlat = 0.5; }
            case "pig", "fox", "bat", "allay" -> speedPct = 0.03;
            case "zombie", "wolf", "phantom", "wither_skeleton" -> damagePct = 0.03;
            case "skeleton", "spider" -> { speedPct = 0.02; damagePct = 0.02; }
            case "creeper", "stray", "villager", "enderman", "ghast" -> healthPct = 0.025;
            case "wither" -> { healthPct = 0.05; damagePct = 0.05; }
            default -> { }
        }

        // ---- 应用加成 ----
        if (healthPct > 0 && healthAttr != null)
            healthAttr.addTransientModifier(new AttributeModifier(
                    BOND_HEALTH_ID, healthPct * level, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Example: a chicken at bond level 3 gets 0.02 × 3 = 0.06, which is +6% of base speed;
        // health and damage bonuses scale the same way.
        if (speedPct > 0 && speedAttr != null)
            speedAttr.addTransientModifier(new AttributeModifier(
                    BOND_SPEED_ID, speedPct * level, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        if (damagePct > 0 && damageAttr != null)
            damageAttr.addTransientModifier(new AttributeModifier(
                    BOND_DAMAGE_ID, damagePct * level, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Armor is a flat amount: a sheep at level 4 gains 0.5 × 4 = 2.0 armor points.
        if (armorFlat > 0 && armorAttr != null)
            armorAttr.addTransientModifier(new AttributeModifier(
                    BOND_ARMOR_ID, armorFlat * level, AttributeModifier.Operation.ADD_VALUE));
    }

    // ==================== 返回人类 ====================

    /**
     * 返回"人类"形态。
     * <p>
     * 需要 flesh_unity Talent 已解锁才可执行。
     * 直接应用 human 形态。
     *
     * @param player 执行操作的玩家
     * @return true 表示成功, false 表示条件不满足 (未解锁 Talent)
     */
    public static boolean returnToHuman(ServerPlayer player) {
        // Same manager lookup as the other entry points; it is used only for setDirty on success.
        ReincarnationStateManager manager = ReincarnationStateManager.get(
                player.level().getServer()
        );
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        // 检查是否已解锁 Flesh Unity Talent
        if (!state.isTalentUnlocked(TalentRegistry.FLESH_UNITY.id())) {
            // Without flesh_unity the player only gets a message; no state changes and nothing is
            // marked dirty.
            player.sendSystemMessage(Component.translatable(
                    "rebirthascreatures.message.flesh_unity_locked"
            ));
            return false;
        }

        // 直接转换为人类形态
        applyReincarnation(player, state, FormRegistry.HUMAN);
        // The human form goes through the full applyReincarnation, so it records history, spends a
        // blessing charge and makes the player visible again.
        player.sendSystemMessage(Component.translatable(
                "rebirthascreatures.message.return_human"
        ));

        // The manager is marked dirty only on the success path.
        manager.setDirty();
        return true;
    }

    // ==================== 强制转生 ====================

    /**
     * 强制为玩家转生到指定形态。
     * <p>
     * 无视功德值和 Talent 条件, 直接应用指定形态,
     * 并将当前功德值记录为死亡前功德值。
     *
     * @param player  玩家实体
     * @param formId  要应用的形态 ID (如 "human", "chicken" 等)
     */
    public static void forceReincarnate(ServerPlayer player, String formId) {
        ReincarnationStateManager manager = ReincarnationStateManager.get(
                player.level().getServer()
        );
        ReincarnationState state = ReincarnationStateManager.getOrCreate(player.getUUID());

        // The form is looked up by exact id; an unknown id sends a message containing the raw id
        // and changes nothing.
        ReincarnationForm form = FormRegistry.get(formId);
        if (form == null) {
            player.sendSystemMessage(Component.translatable(
                    "rebirthascreatures.message.unknown_form", formId
            ));
            return;
        }

        // Current merit is copied into the before-death merit value; merit, talent and repeat
        // rules are all skipped because no weighted draw happens.
        state.setMeritBeforeDeath(state.getMerit());
        applyReincarnation(player, state, form);
        // This title stays on screen for 30 ticks (1.5 s), shorter than the 40 ticks used on death
        // and respawn.
        sendTitle(player,
                Component.translatable("rebirthascreatures.message.forced_reincarnation"),
                Component.translatable("rebirthascreatures.message.forced_form",
                        Component.translatable(form.getTranslationKey())),
                10, 30, 10);

        // Saves the changed before-death merit and the changes made by applyReincarnation.
        manager.setDirty();
    }

    // ==================== 消息工具 ====================

    /**
     * 向玩家发送标题和副标题。
     * <p>
     * 通过玩家连接直接发送数据包。
     *
     * @param player   目标玩家
     * @param title    主标题
     * @param subtitle 副标题
     * @param fadeIn   淡入 tick 数
     * @param stay     保持 tick 数
     * @param fadeOut  淡出 tick 数
     */
    private static void sendTitle(ServerPlayer player,
                                  Component title, Component subtitle,
                                  int fadeIn, int stay, int fadeOut) {
        // All three packets go over this player's own connection, so only they see the title; fade
        // values are in ticks.
        player.connection.send(
                new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut)
        );
        player.connection.send(
                new ClientboundSetTitleTextPacket(title)
        );
        player.connection.send(
                new ClientboundSetSubtitleTextPacket(subtitle)
        );
    }
}
