/*
 * Covers rebirth on death: a dying player becomes a random creature form allowed by their merit.
 * The tests also check the selection, merit and blessing rules behind that choice. Deaths come
 * from the console "hurt" and "kill" actions or from calling
 * ReincarnationHandler.handlePlayerDeath directly, and results are read back through Game.state.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.entity.EntityAlignment;
import com.github.mitetra.rebirthascreatures.entity.FormRegistry;
import com.github.mitetra.rebirthascreatures.entity.FormTier;
import com.github.mitetra.rebirthascreatures.entity.ReincarnationForm;
import com.github.mitetra.rebirthascreatures.merit.MeritSystem;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationHandler;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

class DeathTest {

    @Test
    void aPlayerWhoDiesIsRebornAsACreature() {
        String name = Game.join("Dier");
        ServerPlayer before = Game.player(name);
        // 100 damage kills the player, who is then replaced by a new ServerPlayer object that
        // keeps the same entity id.
        List<String> out = Game.run("hurt 100");

        ServerPlayer after = Game.player(name);
        assertNotEquals(before, after);
        assertEquals(before.getId(), after.getId());
        ReincarnationState state = Game.state(name);
        ReincarnationForm form = state.getCurrentForm();
        assertNotEquals("human", form.id());
        // The chosen form's tier must be unlocked at the player's merit, which is -30 after this
        // death.
        assertTrue(form.tier().isUnlocked(state.getMerit()));
        assertEquals(-30, state.getMerit());
        // Max health follows the form, and the player itself is made invisible.
        assertEquals((float) form.maxHealth(), after.getMaxHealth());
        assertTrue(after.isInvisible());
        assertShown(out, "[" + name + "] (title) Rebirth");
        assertShown(out, "(subtitle) Reborn as ");
        assertShown(out, "Advantage: ");
        assertShown(out, "Weakness: ");

        // when the death loot cannot be dropped, the items stay instead of being cleared
        Game.run("hold bowl 3");
        ReincarnationHandler.handlePlayerDeath(after, new DamageSource(null, null));
        assertEquals(3, after.getInventory().items.get(0).getCount());
    }

    @Test
    void killingAnotherPlayerChangesTheKillersMeritByTheTable() {
        String victim = Game.join("Victim");
        String killer = Game.join("Killer");
        Game.run("op " + killer, "/rebirthascreatures force zombie", "kill " + victim);

        // Checks the result against the merit table for a hostile form killing a player, which
        // gives 20.
        assertEquals(MeritSystem.calculateMeritChange(EntityAlignment.HOSTILE, EntityAlignment.PLAYER), Game.state(killer).getMerit());
        assertEquals(20, Game.state(killer).getMerit());
        assertNotEquals("human", Game.state(victim).getCurrentFormId());
    }

    @Test
    void selectionRulesAPlayerWouldNotice() {
        // a form taken at both of the two previous rebirths gets no weight
        ReincarnationState repeated = new ReincarnationState();
        repeated.setLastFormId("chicken");
        repeated.setSecondLastFormId("chicken");
        // 300 draws make it very unlikely that a chicken with any nonzero weight would go
        // unnoticed.
        for (int i = 0; i < 300; i++) {
            assertNotEquals("chicken", ReincarnationHandler.selectRandomForm(repeated).id());
        }

        // hidden forms only from 200 merit
        assertFalse(FormRegistry.getAvailableForms(199).stream().anyMatch(f -> f.tier() == FormTier.HIDDEN));
        // Testing 199 and 200 pins the threshold from both sides, with Ghast standing for the
        // hidden tier.
        assertTrue(FormRegistry.getAvailableForms(200).contains(FormRegistry.GHAST));

        // each rebirth spends one blessing charge
        String name = Game.join("Blessed");
        Game.state(name).setBlessingCharges(2);
        Game.run("hurt 100");
        // Two charges drop to one after a single death.
        assertEquals(1, Game.state(name).getBlessingCharges());
    }
}
