/*
 * Drives form abilities through console actions and checks what they leave in the world. Each case
 * spawns a fresh local player in one form at its own x column, presses the ability key and
 * advances one tick. It then inspects projectiles owned by that player, placed blocks, position or
 * health. The columns are at least ten blocks apart because shotBy scans every entity in the
 * level, so they keep one case's projectiles and blocks out of the next case's counts. Cooldowns
 * are probed by advancing ticks between presses.
 */
package com.github.mitetra.rebirthascreatures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class AbilityTest {

    /** A new local player in the given form at (x, 0, z), looking along +z. */
    private static ServerPlayer local(String form, int x, int z) {
        String name = Game.joinLocal(form);
        // The ".5" puts the player in the middle of block x,z. The player is looked up after the
        // form is forced, so the returned object is the one in that form.
        Game.run("/rebirthascreatures force " + form, "tp " + x + ".5 0 " + z + ".5", "look 0 0");
        return Game.player(name);
    }

    private static void press() {
        // A key action followed by one tick, so whatever the ability spawns is in the level before
        // the caller inspects it.
        Game.run("key use_ability", "tick 1");
    }

    private static List<Entity> shotBy(ServerPlayer player) {
        // Keeps only projectiles whose owner is this exact player object. The list follows the
        // level's entity order, so get(0) is only meaningful when one projectile is expected.
        return player.level().getAllEntities().stream()
                .filter(e -> e instanceof Projectile p && p.getOwner() == player).toList();
    }

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Test
    void projectileAbilities() {
        ServerPlayer ghast = local("ghast", 300, 0);
        // Yaw 90 turns the ghast toward -x, which is why the fireball's x velocity must be below
        // -1.4.
        Game.run("look 90 0");
        press();
        assertTrue(shotBy(ghast).get(0) instanceof LargeFireball);
        assertTrue(shotBy(ghast).get(0).getDeltaMovement().x < -1.4);

        ServerPlayer skeleton = local("skeleton", 310, 0);
        press();
        // The second press comes one tick after the first, and only one arrow may exist, so the
        // skeleton cannot fire twice in a row.
        press();
        assertEquals(1, shotBy(skeleton).size());
        Arrow arrow = (Arrow) shotBy(skeleton).get(0);
        assertEquals(2.0, arrow.getBaseDamage());
        assertTrue(arrow.getDeltaMovement().z > 1.9);

        ServerPlayer stray = local("stray", 320, 0);
        press();
        // A stray fires two arrows per press, and each carries Slowness with amplifier 2.
        assertEquals(2, shotBy(stray).size());
        for (Entity e : shotBy(stray)) {
            assertEquals(MobEffects.SLOWNESS, ((Arrow) e).getEffects().get(0).getEffect());
            assertEquals(2, ((Arrow) e).getEffects().get(0).getAmplifier());
        }

        ServerPlayer wither = local("wither", 330, 0);
        press();
        assertTrue(((WitherSkull) shotBy(wither).get(0)).isDangerous());
        // A press 38 ticks after the first skull still fires nothing, and one two ticks later
        // does, which brackets the wither's cooldown.
        Game.run("tick 37");
        press();
        assertEquals(1, shotBy(wither).size());
        Game.run("tick 2");
        press();
        assertEquals(2, shotBy(wither).size());

        ServerPlayer cow = local("cow", 340, 0);
        // A cow has no ranged ability, so pressing must not add any entity to the level.
        int entities = cow.level().getAllEntities().size();
        press();
        assertEquals(entities, cow.level().getAllEntities().size());
    }

    @Test
    void spiderWebsEndermanTeleportAndCreeperBlast() {
        ServerPlayer spider = local("spider", 400, 0);
        press();
        // The web lands five blocks ahead along +z, one block up, at (400, 1, 5).
        assertTrue(spider.level().getBlockState(at(400, 1, 5)).is(Blocks.COBWEB));
        Game.run("tick 60");
        press();
        // getPlacedBlocks is keyed by position, so this counts the distinct positions placed in
        // the spider's column and allows only one.
        assertEquals(1, spider.level().getPlacedBlocks().keySet().stream().filter(p -> p.getX() == 400).count());
        Game.run("tick 540");
        // About 600 ticks after placement the web position is air again, so webs do not stay.
        assertTrue(spider.level().getBlockState(at(400, 1, 5)).isAir());

        ServerPlayer enderman = local("enderman", 410, 0);
        // A three-high stone wall at z 3 stands in the enderman's line of sight from z 0.5.
        Game.run("setblock 410 0 3 stone", "setblock 410 1 3 stone", "setblock 410 2 3 stone");
        press();
        // lands in front of the face it aimed at, not inside the wall
        assertEquals(1.0, enderman.getY());
        // Z 2.5 is the middle of the block just before the wall's face.
        assertEquals(2.5, enderman.getZ());
        // On open ground at x 420.5 nothing blocks the teleport, which carries the player 8 blocks
        // along +z, from 0.5 to 8.5.
        Game.run("tick 60", "tp 420.5 0 0.5");
        press();
        assertEquals(8.5, enderman.getZ(), 1e-9);

        ServerPlayer creeper = local("creeper", 430, 0);
        // A zombie one block to the +x side is in range of the blast.
        Mob zombie = (Mob) EntityTypes.ZOMBIE.create(creeper.level(), EntitySpawnReason.COMMAND);
        zombie.setPos(431.5, 0, 0.5);
        creeper.level().addFreshEntity(zombie);
        press();
        assertTrue(zombie.getHealth() < 20.0f);
        // The blast hurts the zombie while the creeper keeps its full 20 health, and the creeper
        // is not made invulnerable to achieve that.
        assertEquals(20.0f, creeper.getHealth());
        assertFalse(creeper.getAbilities().invulnerable);
    }

    @Test
    void phantomDivesUntilItHitsSomething() {
        ServerPlayer phantom = local("phantom", 500, 0);
        // Starts five blocks up so the dive has room before reaching the ground.
        Game.run("tp 500.5 5 0.5");
        press();
        Game.run("tick 5");
        // Five ticks after the press the player has moved more than two blocks along +z.
        assertTrue(phantom.getZ() > 2.5);
        // A two-high wall at z 6 crosses the dive path. After 25 ticks the player must still be
        // short of it, with the dive counter back at 0, so the dive ends on contact.
        Game.run("setblock 500 4 6 stone", "setblock 500 3 6 stone", "tick 25");
        assertTrue(phantom.getZ() < 6);
        assertEquals(0, Game.state(phantom.getName().getString()).getPhantomDiveTicks());
    }
}
