// Stand-in for Minecraft's ItemStack: an item, a count and the damage taken.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { setCount(count - amount); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = damage; }

    /** Wears the stack; it breaks (is used up) when the damage reaches its durability. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // The entity is ignored, so creative players wear the stack too; Minecraft spares players
        // with infinite materials.
        if (getMaxDamage() <= 0) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        return count + " " + item.getName().getString() + (getMaxDamage() > 0 ? " (damage " + damage + "/" + getMaxDamage() + ")" : "");
    }
}
