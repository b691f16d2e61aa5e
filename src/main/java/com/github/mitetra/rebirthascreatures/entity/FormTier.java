/*
 * Defines five rarity tiers, each with a label, a translation key, a merit threshold and a base
 * weight, and the weights add up to 1.00. isUnlocked compares a merit score with the threshold.
 */
package com.github.mitetra.rebirthascreatures.entity;

/**
 * Rarity tiers for transformation forms, grouping forms by selection weight.
 */
public enum FormTier {
    COMMON("普通", 0, 0.60),       // 60%
    RARE("稀有", 50, 0.25),        // 25%
    EPIC("史诗", 100, 0.10),       // 10%
    LEGENDARY("传说", 150, 0.04),  // 4%
    HIDDEN("隐藏", 200, 0.01);     // 1%

    private final String displayName;
    private final int meritRequirement;
    private final double baseWeight;

    FormTier(String displayName, int meritRequirement, double baseWeight) {
        this.displayName = displayName;
        this.meritRequirement = meritRequirement;
        this.baseWeight = baseWeight;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getTranslationKey() {
        return "rebirthascreatures.tier." + this.name().toLowerCase(java.util.Locale.ROOT);
    }

    public int getMeritRequirement() {
        return this.meritRequirement;
    }

    public double getBaseWeight() {
        return this.baseWeight;
    }

    /**
     * Returns whether this tier is unlocked based on the player's merit score.
     */
    public boolean isUnlocked(int merit) {
        // COMMON is open at any merit, even a negative one. Every other tier needs merit at or
        // above its threshold, so merit 149 unlocks EPIC (100) but not LEGENDARY (150).
        if (this == COMMON) return true;
        return merit >= this.meritRequirement;
    }
}
