/*
 * Static, non-instantiable facade over the mod's per-player reincarnation state and its form and
 * talent registries. Each per-player query goes through getState, which obtains the server's state
 * manager and then looks up, or creates, the ReincarnationState for the player's UUID. Querying a
 * player who has no record therefore creates one. Merit writes change the state object and then
 * mark the manager dirty so the change is included in saved data. Form changes are passed to
 * ReincarnationHandler rather than made here.
 */
package com.github.mitetra.rebirthascreatures.api;

import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationHandler;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;
import com.github.mitetra.rebirthascreatures.talent.Talent;
import com.github.mitetra.rebirthascreatures.talent.TalentRegistry;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;

/**
 * 轮回转生 Mod 对外 API —— 供其他 Mod 或集成模块调用
 *
 * 提供查询玩家转生状态、天赋、功德等功能。
 */
public final class ReincarnationAPI {

    private ReincarnationAPI() {}

    // ===== 状态查询 =====

    /** 获取玩家当前形态 ID */
    public static String getCurrentFormId(ServerPlayer player) {
        return getState(player).getCurrentFormId();
    }

    /** 获取玩家当前形态定义 */
    public static ReincarnationForm getCurrentForm(ServerPlayer player) {
        return getState(player).getCurrentForm();
    }

    /** 玩家是否处于非人形态 */
    public static boolean isTransformed(ServerPlayer player) {
        // Any form id other than the literal "human" counts as transformed; because the comparison
        // is made on the literal, a null id also yields true instead of throwing.
        return !"human".equals(getCurrentFormId(player));
    }

    /** 获取功德等级 */
    public static int getMerit(ServerPlayer player) {
        return getState(player).getMerit();
    }

    /** 获取转生次数 */
    public static int getReincarnationCount(ServerPlayer player) {
        return getState(player).getReincarnationCount();
    }

    /** 获取羁绊等级 */
    public static int getBondLevel(ServerPlayer player) {
        return getState(player).getBondLevel();
    }

    /** 是否曾死亡过 */
    public static boolean hasDiedOnce(ServerPlayer player) {
        return getState(player).hasDiedOnce();
    }

    /** 天赋是否已解锁 */
    public static boolean isTalentUnlocked(ServerPlayer player, String talentId) {
        return getState(player).isTalentUnlocked(talentId);
    }

    /** 获取所有已解锁天赋 */
    public static Collection<String> getUnlockedTalents(ServerPlayer player) {
        return getState(player).getUnlockedTalents();
    }

    // ===== 形态/天赋查询 =====

    /** 获取所有天赋定义 */
    public static Collection<Talent> getAllTalents() {
        return TalentRegistry.getAll().values();
    }

    /** 获取所有形态定义 */
    public static Collection<ReincarnationForm> getAllForms() {
        return FormRegistry.getAll().values();
    }

    /** 根据 ID 获取形态 */
    public static ReincarnationForm getFormById(String formId) {
        return FormRegistry.get(formId);
    }

    /** 获取可用形态列表 */
    public static Collection<ReincarnationForm> getAvailableForms(ServerPlayer player) {
        // The registry filters forms by the player's current merit value, so the result changes as
        // merit is added or set.
        return FormRegistry.getAvailableForms(getMerit(player));
    }

    // ===== 转生操作 =====

    /** 强制转生到指定形态 */
    public static boolean forceReincarnate(ServerPlayer player, String formId) {
        // Unknown ids return false without touching the player; once the id resolves, true is
        // returned regardless of what the handler then does.
        ReincarnationForm form = FormRegistry.get(formId);
        if (form == null) return false;
        ReincarnationHandler.forceReincarnate(player, formId);
        return true;
    }

    /** 强制转生到指定形态 */
    public static void forceReincarnate(ServerPlayer player, ReincarnationForm form) {
        // Unlike the string overload there is no registry check; the form's id is passed directly,
        // so a null form throws.
        ReincarnationHandler.forceReincarnate(player, form.id());
    }

    /** 增减玩家功德 */
    public static void addMerit(ServerPlayer player, int amount) {
        ReincarnationState state = getState(player);
        state.addMerit(amount);
        // Marking the saved data dirty after the change lets it be written on the next save;
        // skipping this could lose the new merit.
        ReincarnationStateManager.get(player.level().getServer()).setDirty();
    }

    /** 设置玩家功德绝对值 */
    public static void setMerit(ServerPlayer player, int merit) {
        ReincarnationState state = getState(player);
        state.setMerit(merit);
        ReincarnationStateManager.get(player.level().getServer()).setDirty();
    }

    /** 让玩家恢复人类形态 */
    public static boolean returnToHuman(ServerPlayer player) {
        return ReincarnationHandler.returnToHuman(player);
    }

    // ===== 内部辅助 =====

    private static ReincarnationState getState(ServerPlayer player) {
        // The returned manager is discarded; the call is made first so the server's manager is
        // obtained before the static, UUID-only getOrCreate lookup.
        ReincarnationStateManager.get(player.level().getServer());
        return ReincarnationStateManager.getOrCreate(player.getUUID());
    }
}
