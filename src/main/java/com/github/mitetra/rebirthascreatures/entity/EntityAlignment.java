/*
 * Defines four entity alignments, each with a display label and a translation key built from the
 * lower-cased constant name using Locale.ROOT, e.g. "rebirthascreatures.alignment.hostile".
 */
package com.github.mitetra.rebirthascreatures.entity;

/**
 * Enumeration of Minecraft entity alignments/categories.
 */
public enum EntityAlignment {
    PLAYER("玩家"),
    FRIENDLY("友好"),
    NEUTRAL("中立"),
    HOSTILE("敌对");

    private final String displayName;

    EntityAlignment(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getTranslationKey() {
        return "rebirthascreatures.alignment." + this.name().toLowerCase(java.util.Locale.ROOT);
    }
}
