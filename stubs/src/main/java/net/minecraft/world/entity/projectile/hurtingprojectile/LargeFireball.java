// Stand-in for Minecraft's LargeFireball: a ghast's fireball with its explosion power.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    /**
     * explosionPower is dropped; Minecraft keeps it for the blast.
     */
    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) {
        super(EntityTypes.FIREBALL, level, owner);
        setDeltaMovement(movement.normalize().scale(0.1));
    }
}
