/*
 * Runs the once-per-life evolution offer. After a normal reincarnation, the merit baselines are
 * reset to the current merit. On each merit change, a gain of at least 100 over the check baseline
 * on a non-human, non-HIDDEN form marks the chance as used, sets pending, pauses active survival
 * ticks at -1 and sends clickable confirm and cancel links. doEvolve draws a new form from the
 * RARE pool when the current form is COMMON, or from the same tier otherwise, resets the
 * baselines, sets the skip flag and hands off to ReincarnationHandler.applyReincarnation.
 * cancelEvolve restarts active ticks at 0 and keeps the chance used.
 */
package com.github.mitetra.rebirthascreatures.reincarnation;

import com.github.mitetra.rebirthascreatures.Reincarnation;
import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.FormTier;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;

import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * 逆转转生系统（Reborn 全局进化机制）
 *
 * 每次转生后，功德比基准增加100即可获得一次进化机会。
 * 1. 普通转生时 → 重置检查基准
 * 2. 进化或取消后，本次新生不再触发进化
 */
public final class ReverseReincarnation {

    private ReverseReincarnation() {}

    // Reborn 全局进化所需的功德增量
    public static final int EVOLUTION_MERIT_GAIN_REQUIRED = 100;

    // ===== Reborn 全局进化机制 =====

    /**
     * 普通转生后调用 — 重置进化检查基准
     * 每次转生后功德基准从当前功德值开始计算增量
     */
    public static void checkAfterReincarnation(ServerPlayer player, ReincarnationState state) {
        // The skip flag is consumed here: the first call after an evolution leaves the baselines
        // that doEvolve set, and clearing the flag lets later calls reset normally.
        if (state.isSkipNextEvolutionCheck()) {
            state.setSkipNextEvolutionCheck(false);
            return;
        }
        ReincarnationForm currentForm = state.getCurrentForm();
        // Both baselines start at current merit, so a new offer needs another 100 merit earned in
        // this life.
        state.setMeritAtLastReincarnation(state.getMerit());
        state.setMeritAtLastEvolutionCheck(state.getMerit());
        state.setEvolutionUsedThisLife(false); // 新转生重置进化状态

        Reincarnation.LOGGER.info("[转生重置] 玩家={}, 新形态={}, 品级={}, 功德基准={}, 进化机会已重置",
                player.getName().getString(), currentForm.id(), currentForm.tier(), state.getMerit());
    }

    /**
     * 功德变化时实时检查进化
     * 从当前功德值减去「上次进化检查时的功德值」计算增量，
     * 若增量 >= 100且未使用过进化（evolutionUsedThisLife），则进入进化确认模式。
     */
    public static void checkEvolutionOnMeritChange(ServerPlayer player, ReincarnationState state) {
        // 本次新生已使用进化→跳过（不可重复进化）
        if (state.isEvolutionUsedThisLife()) {
            return;
        }
        // 进化确认进行中→跳过（避免重复触发）
        if (state.isEvolutionPending()) {
            // Without this check, every merit change while an offer is open would send another
            // offer message.
            return;
        }

        ReincarnationForm currentForm = state.getCurrentForm();
        // Human and HIDDEN forms never receive an offer.
        if ("human".equals(currentForm.id())) {
            return;
        }
        if (currentForm.tier() == FormTier.HIDDEN) {
            return;
        }

        // 计算功德增量：当前功德值 - 上次进化检查时的功德值
        int meritGain = state.getMerit() - state.getMeritAtLastEvolutionCheck();
        // For example, with a baseline of 250, merit 340 gives a gain of 90 and returns, while
        // merit 350 gives exactly 100 and proceeds.
        if (meritGain < EVOLUTION_MERIT_GAIN_REQUIRED) {
            return;
        }

        // COMMON moves up to RARE; every other tier stays the same, so the evolution becomes a
        // swap within that tier.
        FormTier targetTier = (currentForm.tier() == FormTier.COMMON) ? FormTier.RARE : currentForm.tier();

        Reincarnation.LOGGER.info("[实时进化] 玩家={}, 当前形态={}, 品级={}, 增量={}, 目标品级={}",
                player.getName().getString(), currentForm.id(), currentForm.tier(), meritGain, targetTier);

        // 标记本次新生已使用进化，且进化确认进行中
        state.setEvolutionUsedThisLife(true);
        // Used is set before the message is sent, so even ignoring or cancelling the offer spends
        // this life's chance.
        state.setEvolutionPending(true);
        // 进入进化确认模式，暂停转生计时器
        sendEvolutionChoice(player, state, currentForm.tier(), targetTier);
    }

    /**
     * 重新显示待确认的进化选择
     * 显示【确认进化】和【取消】两个按钮
     */
    public static void showPendingEvolution(ServerPlayer player, ReincarnationState state) {
        // Re-sends only an offer that is still open.
        if (!state.isEvolutionPending()) return;

        ReincarnationForm currentForm = state.getCurrentForm();
        // Clears a stale pending flag if the form has since become human or HIDDEN, instead of
        // showing an offer that doEvolve would refuse.
        if ("human".equals(currentForm.id()) || currentForm.tier() == FormTier.HIDDEN) {
            state.setEvolutionPending(false);
            return;
        }

        FormTier targetTier = (currentForm.tier() == FormTier.COMMON) ? FormTier.RARE : currentForm.tier();

        // 暂停转生计时器，等待玩家选择
        state.setActiveSurvivalTicks(-1); 

        sendEvolutionChoice(player, state, currentForm.tier(), targetTier);
    }

    private static void sendEvolutionChoice(ServerPlayer player, ReincarnationState state, FormTier currentTier, FormTier nextTier) {
        // -1 is the marker doEvolve requires, so confirming only works while an offer has paused
        // the survival ticks.
        state.setActiveSurvivalTicks(-1);

        MutableComponent confirm = Component.literal("[确认进化]")
                .setStyle(Style.EMPTY.withColor(0x55FF55).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/evolve")));
        MutableComponent cancel = Component.literal("[取消]")
                .setStyle(Style.EMPTY.withColor(0xFF5555).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/evolve cancel")));

        // The same-tier key is used whenever the tier does not change, which covers every tier
        // except COMMON.
        String messageKey = (currentTier == nextTier)
                ? "rebirthascreatures.message.evolution_choice_same_tier"
                : "rebirthascreatures.message.evolution_choice";
        Component message = Component.translatable(messageKey,
                Component.translatable(nextTier.getTranslationKey()))
                .append(" ")
                .append(confirm)
                .append(" ")
                .append(cancel);

        player.sendSystemMessage(message);
        Reincarnation.LOGGER.info("[进化选择] 已向玩家 {} 发送进化选择消息（当前品级={}, 目标品级={}）",
                player.getName().getString(), currentTier, nextTier);
    }

    /**
     * 确认进化 — 根据玩家当前形态的品级，从对应品级池中随机抽取
     * 普通 → 稀有，其他品级 → 同品级其他形态
     * 隐藏形态 → 不可进化
     *
     * 进化履历：
     * - 更新 meritAtLastReincarnation = 当前功德（本次新生起点）
     * - 更新 meritBeforeDeath = 当前功德
     * - 更新 meritAtLastEvolutionCheck = 当前功德（进化后重新计算增量）
     * - 标记进化已使用
     * - 不查询、不修改 bondLevel
     */
    public static void doEvolve(ServerPlayer player, ReincarnationState state) {
        // cancelEvolve sets active ticks to 0, so an offer that was cancelled can no longer be
        // confirmed through this method.
        if (state.getActiveSurvivalTicks() != -1) {
            return;
        }

        ReincarnationForm currentForm = state.getCurrentForm();
        if ("human".equals(currentForm.id())) {
            return;
        }
        if (currentForm.tier() == FormTier.HIDDEN) {
            return;
        }

        // 同品级随机池 — 普通→稀有 等品进化
        FormTier targetTier = (currentForm.tier() == FormTier.COMMON)
                ? FormTier.RARE : currentForm.tier();

        List<ReincarnationForm> forms = FormRegistry.getByTier(targetTier);
        if (forms.isEmpty()) {
            return;
        }

        ReincarnationForm newForm;
        // The current form is excluded only in a same-tier pool with more than one entry; moving
        // from COMMON to RARE may pick any RARE form.
        if (targetTier == currentForm.tier() && forms.size() > 1) {
            // 同品级池随机但排除自身
            do {
                // Draws again whenever the pick has the current form's id.
                newForm = forms.get(player.getRandom().nextInt(forms.size()));
            } while (newForm.id().equals(currentForm.id()));
        } else {
            // 从目标池随机
            newForm = forms.get(player.getRandom().nextInt(forms.size()));
        }

        // 进化履历：更新功德基准为当前功德（新生从这个基准开始计增量）
        state.setMeritAtLastReincarnation(state.getMerit());
        state.setMeritBeforeDeath(state.getMerit());
        state.setMeritAtLastEvolutionCheck(state.getMerit());
        state.setEvolutionPending(false);
        state.setEvolutionUsedThisLife(true);
        // 进化后跳过下次进化检查（防止重复触发）
        state.setSkipNextEvolutionCheck(true);

        // The form change and its effects are delegated here; this method then only announces the
        // new form and its tier.
        ReincarnationHandler.applyReincarnation(player, state, newForm);

        player.sendSystemMessage(Component.translatable(
                "rebirthascreatures.message.reverse_reincarnation",
                Component.translatable(newForm.getTranslationKey()),
                Component.translatable(targetTier.getTranslationKey())
        ));
    }

    /**
     * 取消进化 — 重置活跃计时。
     * evolutionUsedThisLife = true（取消也算使用了进化机会，不可重复）。
     */
    public static void cancelEvolve(ReincarnationState state) {
        // Setting 0 rather than -1 resumes the survival timer and stops doEvolve from accepting a
        // later confirm.
        state.setActiveSurvivalTicks(0);
        state.setEvolutionPending(false);
        state.setEvolutionUsedThisLife(true);
    }
}
