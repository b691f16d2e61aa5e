/*
 * Holds one player's reincarnation progress: current and two previous form ids, merit, talents,
 * bond data and blessing charges, plus per-session timers and evolution bookkeeping. Only the
 * fields written by toNbt survive a save; fromNbt rebuilds them onto a fresh instance, so every
 * other field comes back at its declared default. Cooldowns and flight store the absolute server
 * tick at which they start or end, so callers pass the current server tick to query them.
 * ReverseReincarnation reads and writes the merit baselines and the evolution flags here to decide
 * when an evolution is offered.
 */
package com.github.mitetra.rebirthascreatures.reincarnation;

import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * A new instance starts as "human" with zero merit and empty history, and fromNbt fills in that
 * same default instance.
 */
public class ReincarnationState {
    /**
     * May hold an id that FormRegistry does not know; getCurrentForm falls back to HUMAN, but this
     * field keeps the raw id.
     */
    private String currentFormId = "human";
    private int merit;
    private int reincarnationCount;
    private final Set<String> unlockedTalents = new HashSet<>();
    /**
     * An empty string means there is no earlier form; recordFormHistory shifts ids through these
     * two fields.
     */
    private String lastFormId = "";
    private String secondLastFormId = "";
    private int currentFormSurvivalTicks;
    private boolean hasDiedOnce = false;
    private int blessingCharges = 0;
    /**
     * Not final, unlike unlockedTalents, because setBondData can swap the whole map;
     * resetToInitial then clears whichever map is current.
     */
    private Map<String, Integer> bondData = new HashMap<>();

    // 逆转转生相关
    private boolean evolutionPending = false;
    /**
     * Consumed once by ReverseReincarnation.checkAfterReincarnation, which clears it and skips
     * resetting the merit baselines.
     */
    private transient boolean skipNextEvolutionCheck = false; // 跳过下一次进化检查（逆转转生后）

    private transient boolean attributesDirty = false;
    /**
     * -1 means no bond level applied yet; getBondLevel never returns a negative value, so the
     * first comparison with it always differs.
     */
    private transient int lastAppliedBondLevel = -1;
    /**
     * Counts down only through decrementPendingReincarnation, and works together with
     * pendingFormId.
     */
    private transient int pendingReincarnationTicks = 0;
    private transient String pendingFormId = null;
    /**
     * -999 lies below any non-negative server tick, so no cooldown is active until markAbilityUsed
     * is called.
     */
    private transient long abilityCooldownEndTick = -999;
    // 能力冷却时间（tick），默认3秒（60 ticks）
    private static final long DEFAULT_ABILITY_COOLDOWN_TICKS = 60L;

    // ===== 重生飞行系统 =====
    private transient long flyStartTimeTick = -999;        // 飞行开始时间（-999=未飞行）
    private transient long flyCooldownEndTick = -999;      // 飞行冷却结束时间
    private transient int lastFlyCountdownSecond = -1;     // 上次广播的倒计时秒数（避免重复广播）

    /** 飞行持续时间：30秒（600 ticks） */
    public static final long FLY_DURATION_TICKS = 600L;
    /** 飞行冷却时间：30秒（600 ticks） */
    public static final long FLY_COOLDOWN_TICKS = 600L;
    /** 倒计时广播开始时间（离飞行结束最后10秒开始广播，200 ticks = 10秒） */
    public static final long FLY_COUNTDOWN_START_TICKS = 200L;

    /**
     * ReverseReincarnation sets this to -1 to pause it while an evolution offer is open, and
     * doEvolve only proceeds at exactly -1.
     */
    private transient int activeSurvivalTicks = 0;
    /**
     * -1 is the starting and reset value.
     */
    private transient int evolutionCountdownTicks = -1;
    private transient double lastX = 0;
    private transient double lastY = 0;
    private transient double lastZ = 0;
    /**
     * Guards lastX/lastY/lastZ; resetToInitial clears only this flag and leaves the old
     * coordinates in place.
     */
    private transient boolean hasLastPosition = false;
    /**
     * Long.MIN_VALUE is the initial value, and resetToInitial does not touch it.
     */
    private transient long worldSeed = Long.MIN_VALUE;
    private transient int phantomDiveTicks = 0;

    /**
     * These merit baselines and the evolution flag are not saved by toNbt, so they return to 0 and
     * false after fromNbt.
     */
    private transient int meritAtLastReincarnation = 0;
    private transient int meritBeforeDeath = 0;
    private transient int meritAtLastEvolutionCheck = 0;
    private transient boolean evolutionUsedThisLife = false;

    /**
     * Never returns null: an unknown or unregistered id resolves to FormRegistry.HUMAN.
     */
    public ReincarnationForm getCurrentForm() {
        ReincarnationForm form = FormRegistry.get(currentFormId);
        return form != null ? form : FormRegistry.HUMAN;
    }

    public String getCurrentFormId() { return currentFormId; }
    public void setCurrentFormId(String currentFormId) { this.currentFormId = currentFormId; }

    public int getMerit() { return merit; }
    public void setMerit(int merit) { this.merit = merit; }
    public void addMerit(int amount) { this.merit += amount; }

    /**
     * Uses integer division by 30 with negative merit clamped to 0; for example, merit 95 gives 3
     * and merit -40 gives 0.
     */
    public int getBondLevel() { return Math.max(0, merit) / 30; }

    public int getLastAppliedBondLevel() { return lastAppliedBondLevel; }
    public void setLastAppliedBondLevel(int level) { this.lastAppliedBondLevel = level; }

    public int getReincarnationCount() { return reincarnationCount; }
    public void incrementReincarnationCount() { this.reincarnationCount++; }

    /**
     * Returns the live set, so changes made through it show up in this state and in the next
     * toNbt.
     */
    public Set<String> getUnlockedTalents() { return unlockedTalents; }
    public boolean isTalentUnlocked(String talentId) { return unlockedTalents.contains(talentId); }
    public void unlockTalent(String talentId) { this.unlockedTalents.add(talentId); }

    public String getLastFormId() { return lastFormId; }
    public void setLastFormId(String lastFormId) { this.lastFormId = lastFormId; }

    public String getSecondLastFormId() { return secondLastFormId; }
    public void setSecondLastFormId(String secondLastFormId) { this.secondLastFormId = secondLastFormId; }

    public int getCurrentFormSurvivalTicks() { return currentFormSurvivalTicks; }
    public void setCurrentFormSurvivalTicks(int ticks) { this.currentFormSurvivalTicks = ticks; }
    public void incrementSurvivalTicks() { this.currentFormSurvivalTicks++; }

    public int getActiveSurvivalTicks() { return activeSurvivalTicks; }
    public void setActiveSurvivalTicks(int ticks) { this.activeSurvivalTicks = ticks; }
    public void incrementActiveSurvivalTicks() { this.activeSurvivalTicks++; }

    public int getEvolutionCountdownTicks() { return evolutionCountdownTicks; }
    public void setEvolutionCountdownTicks(int ticks) { this.evolutionCountdownTicks = ticks; }

    public double getLastX() { return lastX; }
    public double getLastY() { return lastY; }
    public double getLastZ() { return lastZ; }
    /**
     * Setting the coordinates also raises hasLastPosition, which nothing clears except
     * resetToInitial.
     */
    public void setLastPosition(double x, double y, double z) {
        this.lastX = x; this.lastY = y; this.lastZ = z; this.hasLastPosition = true;
    }
    public boolean hasLastPosition() { return hasLastPosition; }

    public long getWorldSeed() { return worldSeed; }
    public void setWorldSeed(long seed) { this.worldSeed = seed; }

    public int getPhantomDiveTicks() { return phantomDiveTicks; }
    public void setPhantomDiveTicks(int ticks) { this.phantomDiveTicks = ticks; }

    public int getMeritAtLastReincarnation() { return meritAtLastReincarnation; }
    public void setMeritAtLastReincarnation(int merit) { this.meritAtLastReincarnation = merit; }
    public int getMeritBeforeDeath() { return meritBeforeDeath; }
    public void setMeritBeforeDeath(int merit) { this.meritBeforeDeath = merit; }
    public int getMeritAtLastEvolutionCheck() { return meritAtLastEvolutionCheck; }
    public void setMeritAtLastEvolutionCheck(int merit) { this.meritAtLastEvolutionCheck = merit; }
    public boolean isEvolutionUsedThisLife() { return evolutionUsedThisLife; }
    public void setEvolutionUsedThisLife(boolean used) { this.evolutionUsedThisLife = used; }

    public boolean isEvolutionPending() { return evolutionPending; }
    public void setEvolutionPending(boolean pending) { this.evolutionPending = pending; }
    public boolean isSkipNextEvolutionCheck() { return skipNextEvolutionCheck; }
    public void setSkipNextEvolutionCheck(boolean skip) { this.skipNextEvolutionCheck = skip; }

    /**
     * Restores the saved fields and the evolution bookkeeping to a new-player state. It leaves the
     * ability and flight timers, the pending reincarnation, attributesDirty, lastAppliedBondLevel,
     * worldSeed and the stored coordinates unchanged.
     */
    public void resetToInitial() {
        this.currentFormId = "human";
        this.merit = 0;
        this.reincarnationCount = 0;
        this.unlockedTalents.clear();
        this.lastFormId = "";
        this.secondLastFormId = "";
        this.currentFormSurvivalTicks = 0;
        this.hasDiedOnce = false;
        this.blessingCharges = 0;
        this.bondData.clear();
        this.activeSurvivalTicks = 0;
        this.evolutionCountdownTicks = -1;
        this.hasLastPosition = false;
        this.phantomDiveTicks = 0;
        this.meritAtLastReincarnation = 0;
        this.meritBeforeDeath = 0;
        this.meritAtLastEvolutionCheck = 0;
        this.evolutionUsedThisLife = false;
        this.evolutionPending = false;
        this.skipNextEvolutionCheck = false;
    }

    public boolean hasDiedOnce() { return hasDiedOnce; }
    public void setHasDiedOnce(boolean hasDiedOnce) { this.hasDiedOnce = hasDiedOnce; }

    public int getBlessingCharges() { return blessingCharges; }
    public void setBlessingCharges(int blessingCharges) { this.blessingCharges = blessingCharges; }
    public void addBlessingCharge() { this.blessingCharges++; }

    public Map<String, Integer> getBondData() { return bondData; }
    public void setBondData(Map<String, Integer> bondData) { this.bondData = bondData; }

    public void markAttributesDirty() { this.attributesDirty = true; }
    public boolean isAttributesDirty() { return attributesDirty; }
    public void clearAttributesDirty() { this.attributesDirty = false; }

    // ===== 延迟转生相关方法 =====
    public int getPendingReincarnationTicks() { return pendingReincarnationTicks; }
    /**
     * Both values are overwritten together; a null formId keeps isPendingReincarnation false
     * whatever the ticks are.
     */
    public void setPendingReincarnation(int ticks, String formId) {
        this.pendingReincarnationTicks = ticks;
        this.pendingFormId = formId;
    }
    /**
     * Stops at zero and never clears pendingFormId, so isPendingReincarnation turns false as soon
     * as the ticks reach 0.
     */
    public void decrementPendingReincarnation() {
        if (pendingReincarnationTicks > 0) {
            pendingReincarnationTicks--;
        }
    }
    public String getPendingFormId() { return pendingFormId; }
    public boolean isPendingReincarnation() {
        return pendingReincarnationTicks > 0 && pendingFormId != null;
    }

    // ===== 能力冷却相关方法 =====
    /** 检查能力是否在冷却中（currentServerTick < abilityCooldownEndTick 表示还在冷却） */
    public boolean isAbilityOnCooldown(long currentServerTick) {
        // The comparison is strict: with an end tick of 160, tick 159 is on cooldown and tick 160
        // is not.
        return currentServerTick < abilityCooldownEndTick;
    }
    /** 获取能力冷却剩余 tick 数 */
    public long getAbilityCooldownRemaining(long currentServerTick) {
        // For example, end tick 160 at current tick 130 gives 30; past the end tick the result is
        // clamped to 0.
        return Math.max(0, abilityCooldownEndTick - currentServerTick);
    }
    /** 标记能力已使用，开始冷却（使用默认冷却时间） */
    public void markAbilityUsed(long currentServerTick) {
        // For example, current tick 100 gives an end tick of 160, the 3-second default.
        this.abilityCooldownEndTick = currentServerTick + DEFAULT_ABILITY_COOLDOWN_TICKS;
    }
    /**
     * 标记能力已使用，开始冷却（使用自定义冷却时间）
     * @param currentServerTick 当前服务器 tick
     * @param cooldownTicks 冷却时间（tick）
     */
    public void markAbilityUsed(long currentServerTick, long cooldownTicks) {
        // A cooldownTicks of 0 sets the end to the current tick, so isAbilityOnCooldown is false
        // at once.
        this.abilityCooldownEndTick = currentServerTick + cooldownTicks;
    }

    // ===== 飞行系统方法 =====

    /** 是否正在飞行 */
    public boolean isFlying() { return flyStartTimeTick >= 0; }

    /** 开始飞行 */
    public void startFlying(long currentServerTick) {
        // Any non-negative start tick makes isFlying true; the -999 sentinel means not flying.
        this.flyStartTimeTick = currentServerTick;
        // Clears the last broadcast second so the countdown for this flight is announced again
        // from the start.
        this.lastFlyCountdownSecond = -1;
    }

    /** 停止飞行 */
    public void stopFlying() {
        // Does not start the cooldown; callers invoke startFlyCooldown separately.
        this.flyStartTimeTick = -999;
    }

    /** 获取飞行剩余时间（tick），未飞行返回0 */
    public long getFlyRemainingTicks(long currentServerTick) {
        if (!isFlying()) return 0L;
        // For example, a start at 1000 and a current tick of 1450 gives 600 - 450 = 150 ticks.
        // After 600 ticks this returns 0 while isFlying stays true until stopFlying.
        return Math.max(0, FLY_DURATION_TICKS - (currentServerTick - flyStartTimeTick));
    }

    /** 是否在飞行冷却中 */
    public boolean isFlyOnCooldown(long currentServerTick) {
        return currentServerTick < flyCooldownEndTick;
    }

    /** 获取飞行冷却剩余时间（tick） */
    public long getFlyCooldownRemainingTicks(long currentServerTick) {
        return Math.max(0, flyCooldownEndTick - currentServerTick);
    }

    /** 开始飞行冷却 */
    public void startFlyCooldown(long currentServerTick) {
        // Measured from the tick passed in, not from when the flight started.
        this.flyCooldownEndTick = currentServerTick + FLY_COOLDOWN_TICKS;
    }

    /** 重置飞行状态和冷却 */
    public void resetFlightAndCooldowns() {
        // Puts all three tick markers back at the -999 sentinel, so flight stops and neither
        // cooldown is active.
        this.flyStartTimeTick = -999;
        this.flyCooldownEndTick = -999;
        this.abilityCooldownEndTick = -999;
        this.lastFlyCountdownSecond = -1;
    }

    public int getLastFlyCountdownSecond() { return lastFlyCountdownSecond; }
    public void setLastFlyCountdownSecond(int second) { this.lastFlyCountdownSecond = second; }

    // ===== 形态历史 =====

    public void recordFormHistory(String newFormId) {
        // The order matters: each id moves back one slot before currentFormId is overwritten, and
        // survival ticks restart for the new form.
        this.secondLastFormId = this.lastFormId;
        this.lastFormId = this.currentFormId;
        this.currentFormId = newFormId;
        this.currentFormSurvivalTicks = 0;
    }

    public boolean isConsecutiveDuplicate(String formId) {
        // True only if both of the two previous forms equal formId; for example, last "wolf" and
        // second-last "wolf" with formId "wolf". A null formId throws NullPointerException.
        return formId.equals(lastFormId) && formId.equals(secondLastFormId);
    }

    /**
     * Writes only the long-lived fields; transient timers, skipNextEvolutionCheck and the merit
     * baselines are left out.
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("currentForm", currentFormId);
        tag.putInt("merit", merit);
        tag.putInt("reincarnationCount", reincarnationCount);
        tag.putString("lastForm", lastFormId);
        tag.putString("secondLastForm", secondLastFormId);
        tag.putInt("survivalTicks", currentFormSurvivalTicks);
        tag.putBoolean("hasDiedOnce", hasDiedOnce);
        tag.putInt("blessingCharges", blessingCharges);
        tag.putBoolean("evolutionPending", evolutionPending);

        // Talents go into a list of string tags in HashSet iteration order, and fromNbt rebuilds a
        // set, so order carries no meaning.
        ListTag talentList = new ListTag();
        for (String t : unlockedTalents) {
            talentList.add(StringTag.valueOf(t));
        }
        tag.put("unlockedTalents", talentList);

        CompoundTag bondTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : bondData.entrySet()) {
            bondTag.putInt(entry.getKey(), entry.getValue());
        }
        tag.put("bondData", bondTag);

        return tag;
    }

    /**
     * Each getter returns an Optional, so a missing or mistyped key falls back to the same default
     * the constructor uses.
     */
    public static ReincarnationState fromNbt(CompoundTag tag) {
        ReincarnationState state = new ReincarnationState();
        state.currentFormId = tag.getString("currentForm").orElse("human");
        state.merit = tag.getInt("merit").orElse(0);
        state.reincarnationCount = tag.getInt("reincarnationCount").orElse(0);
        state.lastFormId = tag.getString("lastForm").orElse("");
        state.secondLastFormId = tag.getString("secondLastForm").orElse("");
        state.currentFormSurvivalTicks = tag.getInt("survivalTicks").orElse(0);
        state.hasDiedOnce = tag.getBoolean("hasDiedOnce").orElse(false);
        state.blessingCharges = tag.getInt("blessingCharges").orElse(0);
        state.evolutionPending = tag.getBoolean("evolutionPending").orElse(false);

        if (tag.contains("unlockedTalents")) {
            // A list entry that is not a string is read as "" and added to the set as an empty
            // talent id.
            ListTag talentList = tag.getList("unlockedTalents").orElse(new ListTag());
            for (int i = 0; i < talentList.size(); i++) {
                state.unlockedTalents.add(talentList.getString(i).orElse(""));
            }
        }

        if (tag.contains("bondData")) {
            // Each key of the nested compound becomes a bondData entry, and a non-int value is
            // stored as 0.
            CompoundTag bondTag = tag.getCompound("bondData").orElse(new CompoundTag());
            for (String key : bondTag.keySet()) {
                state.bondData.put(key, bondTag.getInt(key).orElse(0));
            }
        }

        return state;
    }
}
