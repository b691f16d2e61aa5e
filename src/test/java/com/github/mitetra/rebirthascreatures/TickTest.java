/*
 * Runs form behaviour tick by tick: each test forces a form on a new operator, places or equips
 * them with harness commands, advances a set number of ticks and checks the ServerPlayer or its
 * ReincarnationState. The tick counts in the asserts mark cycle boundaries, so a changed timing in
 * the mod needs new numbers here.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TickTest {

    /** A new operator in the given form, acting. */
    private static ServerPlayer as(String form) {
        String name = Game.join(form);
        Game.run("op " + name, "/rebirthascreatures force " + form);
        return Game.player(name);
    }

    @Test
    void flyingFormsFlyForAWhileThenCoolDown() {
        ServerPlayer player = as("phantom");
        Game.run("tp 0 10 0");
        // 601 ticks cover the whole flight, with the last ten seconds counted down, and end it.
        List<String> out = Game.run("tick 601");
        for (int s = 10; s >= 1; s--) assertShown(out, "(action bar) Flight ends in " + s + " s");
        assertFalse(player.getAbilities().mayfly);
        // 590 more ticks stay within the cooldown; 20 more, 1211 in all, restore flight.
        Game.run("tick 590");
        assertFalse(player.getAbilities().mayfly);
        Game.run("tick 20");
        assertTrue(player.getAbilities().mayfly);

        ServerPlayer walker = as("cow");
        // A walking form loses hand-set mayfly on the next tick, but creative mode keeps it.
        walker.getAbilities().mayfly = true;
        Game.run("tick 1");
        assertFalse(walker.getAbilities().mayfly);
        Game.run("gamemode creative", "tick 1");
        assertTrue(walker.getAbilities().mayfly);
    }

    @Test
    void undeadBurnInTheOpenAndWearDownHelmets() {
        ServerPlayer zombie = as("zombie");
        Game.run("tp 50 0 50", "tick 1");
        assertEquals(20, zombie.getRemainingFireTicks());

        ServerPlayer roofed = as("skeleton");
        // A stone block three above the feet is cover enough to stop the burning.
        Game.run("tp 60 0 60", "setblock 60 3 60 stone", "tick 1");
        assertEquals(0, roofed.getRemainingFireTicks());

        ServerPlayer helmeted = as("zombie");
        Game.run("tp 70 0 70", "wear iron_helmet");
        // 163 damage leaves the iron helmet 2 of its 165 points: it blocks the burn at first and
        // breaks within 200 ticks, after which burning resumes.
        helmeted.getItemBySlot(EquipmentSlot.HEAD).setDamageValue(163);
        Game.run("tick 1");
        assertEquals(0, helmeted.getRemainingFireTicks());
        Game.run("tick 200");
        assertTrue(helmeted.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertEquals(20, helmeted.getRemainingFireTicks());
    }

    @Test
    void chickensGlideAndAllaysGatherItems() {
        ServerPlayer chicken = as("chicken");
        Game.run("tp 0 10 0");
        chicken.setDeltaMovement(0, -0.6, 0);
        chicken.fallDistance = 5;
        Game.run("tick 1");
        // One tick leaves the fall at exactly -0.15 per tick and clears the fall distance.
        assertEquals(-0.15, chicken.getDeltaMovement().y, 1e-9);
        assertEquals(0, chicken.fallDistance);

        ServerPlayer allay = as("allay");
        Game.run("tp 200 0 200");
        // The shears one block away are picked up into slot 0 in one tick, while the bowl four
        // blocks away is only pulled toward x 200, then taken within 20 ticks.
        ItemEntity far = new ItemEntity(allay.level(), 204, 0, 200, new ItemStack(Items.BOWL));
        ItemEntity near = new ItemEntity(allay.level(), 201, 0, 200, new ItemStack(Items.SHEARS));
        allay.level().addFreshEntity(far);
        allay.level().addFreshEntity(near);
        Game.run("tick 1");
        assertTrue(far.getDeltaMovement().x < 0);
        assertFalse(near.isAlive());
        assertTrue(allay.getInventory().items.get(0).is(Items.SHEARS));
        Game.run("tick 20");
        assertFalse(far.isAlive());
    }

    /** The form gets the effect at the start of its cycle, and not again at offTick. */
    private static ServerPlayer assertCycle(String form, MobEffect effect, int offTick) {
        ServerPlayer player = as(form);
        Game.run("tick 1");
        assertTrue(player.hasEffect(effect));
        player.removeEffect(effect);
        // With the effect removed and the counter moved to offTick, one tick must not give it
        // back.
        Game.state(player.getName().getString()).setCurrentFormSurvivalTicks(offTick);
        Game.run("tick 1");
        assertFalse(player.hasEffect(effect));
        return player;
    }

    @Test
    void periodicEffectsFollowTheirCycles() {
        ServerPlayer bat = assertCycle("bat", MobEffects.NIGHT_VISION, 5000);
        // One tick on from 7199, night vision returns, so the bat's cycle restarts there.
        Game.state(bat.getName().getString()).setCurrentFormSurvivalTicks(7199);
        Game.run("tick 1");
        assertTrue(bat.hasEffect(MobEffects.NIGHT_VISION));

        assertCycle("mooshroom", MobEffects.SATURATION, 1300);

        ServerPlayer fox = as("fox");
        Game.run("tick 1");
        assertTrue(fox.hasEffect(MobEffects.JUMP_BOOST));
        // Jump boost is still present 60 ticks later.
        Game.run("tick 60");
        assertTrue(fox.hasEffect(MobEffects.JUMP_BOOST));
    }

    @Test
    void talentsOnThe400thTickAndBondBonusAtEach30Merit() {
        ServerPlayer cow = as("cow");
        ReincarnationState state = Game.state(cow.getName().getString());
        Game.run("tick 1");
        assertEquals(10.0f, cow.getMaxHealth());
        // 35 merit lifts max health from 10.0 to 10.3, 3% more, on the next tick.
        state.setMerit(35);
        Game.run("tick 1");
        assertEquals(10.3f, cow.getMaxHealth(), 1e-4);

        // 1 + 1 + 397 = 399 ticks leave the talent locked despite 35 merit; the 400th unlocks it.
        Game.run("tick 397");
        assertFalse(state.isTalentUnlocked("all_knowing"));
        assertShown(Game.run("tick 1"), "Talent unlocked: All-Knowing");
    }
}
