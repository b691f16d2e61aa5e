// Stand-in for Minecraft's AvatarRenderer: extracts a player's render state each frame.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public class AvatarRenderer {
    /**
     * Fills only the name and both hand items; Minecraft's fills many more fields.
     */
    public void extractRenderState(Player player, AvatarRenderState state, float partialTick) {
        state.name = player.getName().getString();
        state.mainHandItem = player.getItemBySlot(EquipmentSlot.MAINHAND);
        state.offHandItem = player.getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
