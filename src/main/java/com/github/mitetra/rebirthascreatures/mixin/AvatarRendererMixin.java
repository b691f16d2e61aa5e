/*
 * Adds the player's entity id to the avatar render state each time the renderer extracts that
 * state, so render code that gets only the state can tell which player entity it belongs to.
 */
package com.github.mitetra.rebirthascreatures.mixin;

import com.github.mitetra.rebirthascreatures.client.RenderStateKeys;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {

    /**
     * At RETURN the vanilla fields are already filled, and the id is stored next to them.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void reincarnation$storePlayerId(Player player, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        // 记录玩家实体 ID，供手持物图层判断是否隐藏
        state.setData(RenderStateKeys.PLAYER_ID, player.getId());
    }
}
