/*
 * Forces LivingEntity.isPickable to return false for entities whose id is 1000000 or higher; every
 * other entity keeps the normal result.
 */
package com.github.mitetra.rebirthascreatures.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class EntityPickableMixin {

    /**
     * Injecting at HEAD with cancellable set lets setReturnValue skip the vanilla body for those
     * ids. Lower ids fall through untouched.
     */
    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void reincarnation$skipFormEntity(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Entities with IDs from 1000000 upward are never pickable
        if (self.getId() >= 1000000) {
            cir.setReturnValue(false);
        }
    }
}
