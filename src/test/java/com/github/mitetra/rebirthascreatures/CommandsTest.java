/*
 * Exercises the /rebirthascreatures command tree, the /human shortcut and ReincarnationAPI,
 * checking the lines each command prints and the state it leaves behind. Names come from Game.join
 * and carry a counter suffix. "op" grants the commands, and "as" picks which source runs the
 * actions that follow. Failures are checked through printed text, including the generic
 * unknown-command reply shown to sources that lack the command.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.api.ReincarnationAPI;
import com.github.mitetra.rebirthascreatures.entity.FormRegistry;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class CommandsTest {

    @Test
    void eachSubcommandDoesItsPart() {
        String name = Game.join("Cmd");
        String friend = Game.join("Friend");
        Game.run("op " + name, "as " + name);

        // 250 merit is enough for the Legendary tier, which is why Enderman is listed as available
        // in green.
        assertShown(Game.run("/rebirthascreatures merit add " + name + " 250"), "Changed " + name + "'s merit by 250: 0 -> 250");
        List<String> merit = Game.run("/rebirthascreatures merit");
        assertShown(merit, "Current merit: 250");
        assertShown(merit, "Legendary: unlocked");
        assertShown(Game.run("/rebirthascreatures forms"), "[green][Legendary][reset] Enderman");
        // The talent listing is read after 400 ticks. It shows Flesh Unity as unlocked, together
        // with the /rebirthascreatures human hint.
        Game.run("tick 400");
        List<String> talents = Game.run("/rebirthascreatures talents");
        assertShown(talents, "[Ultimate] Flesh Unity[reset] [unlocked]");
        assertShown(talents, "（/rebirthascreatures human）");

        assertShown(Game.run("/rebirthascreatures bless " + friend), "You blessed " + friend);
        // Blessing another player gives that player one charge.
        assertEquals(1, Game.state(friend).getBlessingCharges());

        // Tab completion after "force " offers form ids.
        assertShown(Game.run("suggest /rebirthascreatures force "), "enderman");
        Game.run("/rebirthascreatures force enderman");
        List<String> status = Game.run("/rebirthascreatures status");
        assertShown(status, "Form: Enderman (Legendary)");
        assertShown(status, "Alignment: Neutral");
        // At 250 merit, the Enderman status reports Legendary tier, Neutral alignment and bond
        // level 8.
        assertShown(status, "Bond level: 8");

        // A player who has left still appears in the ranking, marked offline.
        Game.run("leave " + friend);
        List<String> ranking = Game.run("/rebirthascreatures ranking");
        assertShown(ranking, name + ": merit 250");
        assertShown(ranking, "(offline)");

        // /human works here because Flesh Unity was unlocked earlier in this test.
        assertShown(Game.run("/human"), "You have returned to human form");
        assertEquals("human", Game.state(name).getCurrentFormId());
    }

    @Test
    void errorPathsAreReported() {
        String name = Game.join("Wrong");
        String other = Game.join("Other");
        // Before being made operator, the player is told the command is unknown, and /human is
        // refused without the talent.
        assertShown(Game.run("/rebirthascreatures forms"), "(error) Unknown or incomplete command");
        assertShown(Game.run("/human"), "You need the Flesh Unity talent");

        Game.run("op " + name, "as " + name);
        assertShown(Game.run("/rebirthascreatures bless " + name), "(error) You cannot bless yourself");
        assertShown(Game.run("/rebirthascreatures force dragon"), "Unknown form: dragon");
        assertShown(Game.run("/rebirthascreatures merit add Nobody 5"), "(error) No player was found");
        // "as server" switches the source to the server for every later action in this test.
        // Status and bless then need a player, and force is reported as unknown.
        assertShown(Game.run("as server", "/rebirthascreatures status"), "[server] (error) Only a player can use this command");
        assertShown(Game.run("/rebirthascreatures force cow"), "[server] (error) Unknown or incomplete command");
        assertShown(Game.run("/rebirthascreatures bless " + other), "[server] (error) Only a player can use this command");
    }

    @Test
    void apiForOtherMods() {
        String name = Game.join("Api");
        ServerPlayer player = Game.player(name);
        // A fresh player is untransformed. forceReincarnate returns false for an unknown id and
        // true for a known one.
        assertFalse(ReincarnationAPI.isTransformed(player));
        assertFalse(ReincarnationAPI.forceReincarnate(player, "dragon"));
        assertTrue(ReincarnationAPI.forceReincarnate(player, "wolf"));
        assertEquals("wolf", ReincarnationAPI.getCurrentFormId(player));
        assertEquals(FormRegistry.WOLF, ReincarnationAPI.getCurrentForm(player));
        // A forced change counts as one reincarnation.
        assertEquals(1, ReincarnationAPI.getReincarnationCount(player));
        assertTrue(ReincarnationAPI.isTransformed(player));

        ReincarnationAPI.setMerit(player, 100);
        ReincarnationAPI.addMerit(player, -40);
        assertEquals(60, ReincarnationAPI.getMerit(player));
        // 100 minus 40 leaves 60 merit, which gives bond level 2 and the same number of forms as
        // FormRegistry.getAvailableForms(60).
        assertEquals(2, ReincarnationAPI.getBondLevel(player));
        assertEquals(FormRegistry.getAvailableForms(60).size(), ReincarnationAPI.getAvailableForms(player).size());
        // Fixed totals of 21 forms and 5 talents, so adding to either registry changes these
        // numbers.
        assertEquals(21, ReincarnationAPI.getAllForms().size());
        assertEquals(5, ReincarnationAPI.getAllTalents().size());

        // returnToHuman fails until flesh_unity is unlocked, then succeeds and clears the
        // transformed state.
        assertFalse(ReincarnationAPI.returnToHuman(player));
        Game.state(name).unlockTalent("flesh_unity");
        assertTrue(ReincarnationAPI.isTalentUnlocked(player, "flesh_unity"));
        assertTrue(ReincarnationAPI.returnToHuman(player));
        assertFalse(ReincarnationAPI.isTransformed(player));
    }
}
