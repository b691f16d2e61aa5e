// Stand-in for Fabric's AttackEntityCallback: a player hits an entity; PASS lets the hit go on.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = new Event<>();

    /**
     * Fabric's passes a nullable EntityHitResult, not HitResult.
     */
    InteractionResult interact(Player player, Level world, InteractionHand hand, Entity entity, HitResult hitResult);
}
