// Stand-in for Minecraft's ItemInHandLayer: draws the items a player holds.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public class ItemInHandLayer<S extends ArmedEntityRenderState> {
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
        // Submits nothing, just flags whether a hand holds something.
        state.heldItemsDrawn = !state.mainHandItem.isEmpty() || !state.offHandItem.isEmpty();
    }
}
