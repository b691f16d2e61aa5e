/*
 * Client mixin that multiplies the value returned by Camera.getMaxZoom by three while the local
 * player's form is taller than 2.5 blocks.
 */
package com.github.mitetra.rebirthascreatures.mixin;

import com.github.mitetra.rebirthascreatures.client.ClientFormManager;
import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
public class CameraMixin {

    /**
     * Runs at RETURN, so it scales the result the method would have returned. For a form of height
     * 3.0, a returned 4.0 becomes 12.0.
     */
    @Inject(method = "getMaxZoom(F)F", at = @At("RETURN"), cancellable = true)
    private void reincarnation$zoomOutForLargeForms(float partialTick, CallbackInfoReturnable<Float> cir) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        String formId = ClientFormManager.getLocalFormId();
        // The human form and any id that FormRegistry.get returns null for leave the value
        // unchanged. A height of exactly 2.5 also does not qualify.
        if ("human".equals(formId)) return;

        ReincarnationForm form = FormRegistry.get(formId);
        if (form != null && form.height() > 2.5f) {
            cir.setReturnValue(cir.getReturnValue() * 3.0f);
        }
    }
}
