/*
 * Cancels the held-item layer at the start of its submit call, so a player's held items are not
 * drawn when HiddenHandsTracker marks their id hidden and their form is not "human". The player id
 * comes from the render state under RenderStateKeys.PLAYER_ID. The form id comes from
 * ClientFormManager's local slot when the id is the client's own player, and from its per-player
 * lookup otherwise.
 */
package com.github.mitetra.rebirthascreatures.mixin;

import com.github.mitetra.rebirthascreatures.client.ClientFormManager;
import com.github.mitetra.rebirthascreatures.client.HiddenHandsTracker;
import com.github.mitetra.rebirthascreatures.client.RenderStateKeys;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public class ItemInHandLayerMixin {

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void reincarnation$hideHeldItems(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
            ArmedEntityRenderState state, float yRot, float xRot, CallbackInfo ci) {
        // A render state with no player id skips all checks and the layer draws normally.
        Integer playerId = state.getData(RenderStateKeys.PLAYER_ID);
        if (playerId == null || !HiddenHandsTracker.isHidden(playerId)) return;

        // 变身后的玩家才隐藏手持物
        Minecraft client = Minecraft.getInstance();
        // Comparing the Integer with the int from getId() unboxes it, which is fine because null
        // was ruled out above.
        String formId = client.player != null && client.player.getId() == playerId
                ? ClientFormManager.getLocalFormId()
                : ClientFormManager.getOtherPlayerFormId(playerId);
        // With the literal on the left, a null form id also counts as transformed and cancels the
        // layer.
        if (!"human".equals(formId)) {
            ci.cancel();
        }
    }
}
