/*
 * Immutable talent definition: id, display text, merit cost, ultimate flag, and an id-derived
 * translation key.
 */
package com.github.mitetra.rebirthascreatures.talent;

public record Talent(
        String id,
        String name,
        String description,
        int meritRequirement,
        boolean isUltimate
) {
    public String getTranslationKey() {
        return "rebirthascreatures.talent." + id;
    }
}
