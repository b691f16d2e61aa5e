// Stand-in for Minecraft's Player: name, abilities, food, inventory and game mode.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.GameConsole;

public class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();
    private boolean creative;

    public Player(Level level, String name, UUID uuid) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
    }

    @Override public Component getName() { return Component.literal(name); }
    @Override public double getEyeY() { return getY() + 1.62; }

    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public Inventory getInventory() { return inventory; }

    public void onUpdateAbilities() {
        if (!abilities.mayfly) abilities.flying = false;
    }

    public boolean isCreative() { return creative; }
    /**
     * Always false; in Minecraft this follows the player's game mode.
     */
    public boolean isSpectator() { return false; }

    public void setCreative(boolean creative) {
        this.creative = creative;
        abilities.instabuild = creative;
        abilities.invulnerable = creative;
        abilities.mayfly = creative;
        onUpdateAbilities();
    }

    public void sendSystemMessage(Component message) {
        GameConsole.print("[" + name + "] " + message.getString());
    }

    /** The main hand is the selected (first) inventory slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.items.get(0) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(0, stack);
        else super.setItemSlot(slot, stack);
    }

    /** Players are moved by their client, not by their motion. */
    @Override
    protected boolean isMovedByMotion() {
        return false;
    }

    public static class Abilities {
        public boolean invulnerable, flying, mayfly, instabuild;
    }

    public static class FoodData {
        private int foodLevel = 20;
        private float saturation = 5.0F;

        public int getFoodLevel() { return foodLevel; }
        public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
        public float getSaturationLevel() { return saturation; }
        public void setSaturation(float saturation) { this.saturation = saturation; }
    }

    public static class Inventory {
        public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

        /** Merges into stacks of the same item, then fills empty slots; false when it did not all fit. */
        public boolean add(ItemStack stack) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                // Matches by item alone; Minecraft also requires equal components, such as damage.
                if (!slot.isEmpty() && slot.getItem() == stack.getItem()) {
                    int moved = Math.min(stack.getCount(), slot.getItem().getMaxStackSize() - slot.getCount());
                    if (moved > 0) {
                        slot.grow(moved);
                        stack.shrink(moved);
                    }
                }
            }
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                if (items.get(i).isEmpty()) {
                    items.set(i, stack.copy());
                    stack.setCount(0);
                }
            }
            return stack.isEmpty();
        }

        public void clearContent() {
            Collections.fill(items, ItemStack.EMPTY);
        }
    }
}
