// Stand-in for Minecraft's ItemInHandLayer: draws the items a player holds.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class ItemInHandLayer {
    public void submit(AvatarRenderState state) {
        state.heldItemsDrawn = !state.mainHandItem.isEmpty() || !state.offHandItem.isEmpty();
    }
}
