// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment and the host's damage and death path.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20.0F;
    private boolean permanentlyInvulnerable;
    public int hurtTime, hurtDuration;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Only these four attributes exist; Minecraft takes the set from the entity type's
        // defaults.
        for (Attribute a : new Attribute[]{Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.MOVEMENT_SPEED, Attributes.ARMOR}) {
            attributes.put(a, new AttributeInstance(a));
        }
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }
    public float getHealth() { return Math.min(health, getMaxHealth()); }
    /**
     * Capped at the maximum only; Minecraft also clamps health at zero.
     */
    public void setHealth(float health) { this.health = Math.min(health, getMaxHealth()); }
    public void heal(float amount) { setHealth(getHealth() + amount); }

    public boolean addEffect(MobEffectInstance effect) {
        // Always replaces and returns true; Minecraft merges with an active effect of that kind.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }
    public boolean removeEffect(MobEffect effect) { return effects.remove(effect) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) { this.permanentlyInvulnerable = invulnerable; }

    public boolean isPickable() {
        return !isRemoved();
    }

    /** The host's damage path: ALLOW_DAMAGE, then, when health runs out, ALLOW_DEATH, AFTER_DEATH and death. */
    public boolean hurt(DamageSource source, float amount) {
        // Only this flag blocks damage; Minecraft also spares players with invulnerable abilities,
        // as in creative, and applies armor.
        if (!isAlive() || permanentlyInvulnerable) return false;
        for (ServerLivingEntityEvents.AllowDamage listener : ServerLivingEntityEvents.ALLOW_DAMAGE.listeners()) {
            if (!listener.allowDamage(this, source, amount)) return false;
        }
        hurtTime = hurtDuration = 10;
        health = getHealth() - amount;
        if (health <= 0) {
            for (ServerLivingEntityEvents.AllowDeath listener : ServerLivingEntityEvents.ALLOW_DEATH.listeners()) {
                if (!listener.allowDeath(this, source, amount)) {
                    health = 1.0F;
                    return true;
                }
            }
            for (ServerLivingEntityEvents.AfterDeath listener : ServerLivingEntityEvents.AFTER_DEATH.listeners()) {
                listener.afterDeath(this, source);
            }
            die(source);
        }
        return true;
    }

    protected void die(DamageSource source) {
        // Removed at once; Minecraft removes a dead entity only after its death animation.
        remove(RemovalReason.KILLED);
    }

    /** Counts every effect down and ends it at zero. */
    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            if (!effect.tick()) effects.remove(effect.getEffect());
        }
    }
}
