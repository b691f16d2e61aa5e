/*
 * Checks merit rules directly on MeritSystem and through commands run by a joined operator on the
 * Game harness. The first test checks calculateMeritChange on alignment pairs and
 * getVictimAlignment on created entities; the others read the lines Game.run returns together with
 * the player's stored merit, talents and form.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertNotShown;
import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.entity.EntityAlignment;
import com.github.mitetra.rebirthascreatures.entity.FormTier;
import com.github.mitetra.rebirthascreatures.merit.MeritSystem;

import java.util.List;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class MeritTest {

    /**
     * Creates the entity without adding it to the world, only to classify it; the cast assumes a
     * living type.
     */
    private static EntityAlignment alignmentOf(EntityType<?> type) {
        LivingEntity victim = (LivingEntity) type.create(Game.console().server().overworld(), EntitySpawnReason.COMMAND);
        return MeritSystem.getVictimAlignment(victim);
    }

    @Test
    void alignmentTableAndCategoryFallback() {
        // The first two pairs cost 2, same-alignment pairs cost 1, and NEUTRAL with HOSTILE gives
        // +1 in either order.
        assertEquals(-2, MeritSystem.calculateMeritChange(EntityAlignment.PLAYER, EntityAlignment.FRIENDLY));
        assertEquals(-2, MeritSystem.calculateMeritChange(EntityAlignment.FRIENDLY, EntityAlignment.NEUTRAL));
        assertEquals(-1, MeritSystem.calculateMeritChange(EntityAlignment.FRIENDLY, EntityAlignment.FRIENDLY));
        assertEquals(1, MeritSystem.calculateMeritChange(EntityAlignment.NEUTRAL, EntityAlignment.HOSTILE));
        assertEquals(1, MeritSystem.calculateMeritChange(EntityAlignment.HOSTILE, EntityAlignment.NEUTRAL));
        assertEquals(-1, MeritSystem.calculateMeritChange(EntityAlignment.HOSTILE, EntityAlignment.HOSTILE));
        // A null first alignment gives 0 instead of throwing.
        assertEquals(0, MeritSystem.calculateMeritChange(null, EntityAlignment.HOSTILE));

        assertEquals(EntityAlignment.FRIENDLY, alignmentOf(EntityTypes.VILLAGER));
        assertEquals(EntityAlignment.HOSTILE, alignmentOf(EntityTypes.HUSK));
        assertEquals(EntityAlignment.FRIENDLY, alignmentOf(EntityTypes.HORSE));
        assertEquals(EntityAlignment.FRIENDLY, alignmentOf(EntityTypes.SQUID));
        assertEquals(EntityAlignment.NEUTRAL, alignmentOf(EntityTypes.COD));
    }

    @Test
    void killingAMobChangesMeritAndUnlocksTalents() {
        String name = Game.join("Hunter");
        Game.run("op " + name, "/rebirthascreatures force zombie");
        assertShown(Game.run("kill villager"), "[" + name + "] (action bar) [green]功德 +1 [gray](Villager)");
        assertShown(Game.run("kill husk"), "功德 -1 [gray](Husk)");
        // Starting at 0, the +1 and -1 kills cancel out.
        assertEquals(0, Game.state(name).getMerit());

        Game.state(name).setMerit(29);
        // The kill takes merit from 29 to 30, unlocking all_knowing but not stable_reincarnation.
        List<String> out = Game.run("kill villager");
        assertShown(out, "Talent unlocked: All-Knowing");
        assertTrue(Game.state(name).isTalentUnlocked("all_knowing"));
        assertFalse(Game.state(name).isTalentUnlocked("stable_reincarnation"));
    }

    @Test
    void evolutionIsOfferedOncePerLife() {
        String name = Game.join("Evolver");
        Game.run("op " + name);
        // With nothing pending, /evolve only reports an error.
        assertShown(Game.run("/evolve"), "(error) No evolution is waiting for you");

        Game.run("/rebirthascreatures force chicken");
        // 100 merit in chicken form brings a Rare offer, and plain /evolve accepts it.
        List<String> offer = Game.run("/rebirthascreatures merit add " + name + " 100");
        assertShown(offer, "evolve into a Rare form? [确认进化] [取消]");
        assertShown(Game.run("/evolve"), "You evolved into ");
        assertEquals(FormTier.RARE, Game.state(name).getCurrentForm().tier());

        // Forcing cow begins a new life, so 100 merit brings a fresh offer, which is cancelled
        // here.
        Game.run("/rebirthascreatures force cow", "/rebirthascreatures merit add " + name + " 100");
        assertShown(Game.run("/evolve cancel"), "Evolution cancelled");
        // After the cancel, another 100 merit brings no second offer in this life, and the form
        // stays cow.
        assertNotShown(Game.run("/rebirthascreatures merit add " + name + " 100"), "evolve into");
        assertShown(Game.run("/evolve"), "No evolution is waiting for you");
        assertEquals("cow", Game.state(name).getCurrentFormId());
    }
}
