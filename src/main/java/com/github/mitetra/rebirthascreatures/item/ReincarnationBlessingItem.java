/*
 * An item used on another player, server side only. It adds one blessing charge to that player's
 * stored reincarnation state and messages both players. It uses up one item unless the user is in
 * instant-build mode. Its tooltip shows two fixed translated lines.
 */
package com.github.mitetra.rebirthascreatures.item;

import com.github.mitetra.rebirthascreatures.Reincarnation;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ReincarnationBlessingItem extends Item {

    /**
     * Shared by the setId call below and by ModItems registration.
     */
    public static final ResourceKey<Item> KEY = ResourceKey.create(Registries.ITEM, Reincarnation.id("reincarnation_blessing"));

    public ReincarnationBlessingItem() {
        super(new Item.Properties()
                .stacksTo(16)
                .fireResistant()
                .setId(KEY));
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player user, LivingEntity target, InteractionHand hand) {
        // The client side, non-player targets and self-use all return PASS, so other interaction
        // handling can run. State changes only on the server and only between two distinct
        // players.
        if (!(user.level() instanceof ServerLevel)) return InteractionResult.PASS;
        if (!(target instanceof Player targetPlayer)) return InteractionResult.PASS;
        if (targetPlayer == user) return InteractionResult.PASS;

        MinecraftServer server = ((ServerLevel) user.level()).getServer();
        // With no server it still reports SUCCESS, but it changes nothing and keeps the stack.
        if (server == null) return InteractionResult.SUCCESS;

        // As in the save hooks, get(server) comes before the static getOrCreate. setDirty is
        // called on the manager after the charge is added.
        ReincarnationStateManager manager = ReincarnationStateManager.get(server);
        ReincarnationState targetState = ReincarnationStateManager.getOrCreate(targetPlayer.getUUID());
        targetState.addBlessingCharge();
        manager.setDirty();

        user.sendSystemMessage(Component.translatable("rebirthascreatures.message.blessing_item_success", targetPlayer.getName()));
        targetPlayer.sendSystemMessage(Component.translatable("rebirthascreatures.message.blessing_item_received", user.getName()));

        // instabuild is set in creative mode; there the stack is not reduced.
        if (!user.getAbilities().instabuild) {
            stack.shrink(1);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Adds the same two lines for every stack and flag.
     */
    public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.rebirthascreatures.reincarnation_blessing.tooltip1"));
        tooltip.add(Component.translatable("item.rebirthascreatures.reincarnation_blessing.tooltip2"));
    }
}
