/*
 * Immutable description of one creature form a player can take: its entity type, tier, alignment,
 * base stats, hitbox sizes, ability flags and advantage and weakness text. applyAttributes copies
 * health and attack onto a living entity. The key methods build language keys from id.
 * hasActiveAbility condenses the ability flags into one yes or no.
 */
package com.github.mitetra.rebirthascreatures.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public record ReincarnationForm(
        String id,
        EntityType<? extends LivingEntity> entityType,
        FormTier tier,
        EntityAlignment alignment,
        double maxHealth,
        double movementSpeed,
        double attackDamage,
        float stepHeight,
        float eyeHeight,
        float width,
        float height,
        boolean canSwim,
        boolean hasNightVision,
        boolean burnsInSunlight,
        boolean canFly,
        boolean canGlide,
        boolean canClimbWalls,
        boolean canShootFireballs,
        boolean zombieInfection,
        boolean canTeleport,
        boolean canExplode,
        boolean canShootArrow,
        boolean canShootSlownessArrow,
        boolean canShootDragonBreath,
        boolean canShootWitherSkull,
        boolean autoPickup,
        boolean periodicNightVision,
        boolean periodicSaturation,
        float dodgeChance,
        float jumpBoostPercent,
        boolean witherOnHit,
        boolean bleedOnHit,
        boolean diveAttack,
        String advantage,
        String weakness
) {

    /**
     * Only the MAX_HEALTH and ATTACK_DAMAGE base values are written here; movementSpeed, sizes and
     * the flags are not applied by this method. An attribute the entity lacks is skipped rather
     * than created.
     */
    public void applyAttributes(LivingEntity entity) {
        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.setBaseValue(maxHealth);
        }

        AttributeInstance attackAttr = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            attackAttr.setBaseValue(attackDamage);
        }

        // This runs after the base values change, so the refill uses the new maximum. With no
        // modifiers, setting maxHealth 30 on an entity at 20/20 leaves it at 30/30, not 20/30.
        entity.setHealth(entity.getMaxHealth());
    }

    /**
     * All keys share the prefix rebirthascreatures.form.<id>. For id "wolf" the three methods give
     * ...form.wolf, ...form.wolf.advantage and ...form.wolf.weakness.
     */
    public String getTranslationKey() {
        return "rebirthascreatures.form." + id;
    }

    public String getAdvantageTranslationKey() {
        return "rebirthascreatures.form." + id + ".advantage";
    }

    public String getWeaknessTranslationKey() {
        return "rebirthascreatures.form." + id + ".weakness";
    }

    /**
     * True when any ranged or special flag is set. The form with id "spider" also counts, whatever
     * its flags.
     */
    public boolean hasActiveAbility() {
        return canShootFireballs || canTeleport || canExplode || canShootArrow || canShootSlownessArrow ||
               canShootDragonBreath || canShootWitherSkull || "spider".equals(id);
    }
}
