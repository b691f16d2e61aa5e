// Stand-in for Minecraft's WitherSkull: a wither's skull, dangerous when it breaks blocks.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WitherSkull extends Projectile {
    private boolean dangerous;

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        // Starts at eye height less 0.1; Minecraft's starts at the owner's feet.
        super(EntityTypes.WITHER_SKULL, level, owner);
        setDeltaMovement(movement.normalize().scale(0.1));
    }

    public boolean isDangerous() { return dangerous; }
    public void setDangerous(boolean dangerous) { this.dangerous = dangerous; }
}
