/*
 * Checks that ReincarnationState outlives leaving and joining, is kept per world, reaches client
 * form views, and survives an NBT round trip. The save tests leave, empty the in-memory state map
 * and rejoin, so every value must come back from what was written. A second GameConsole with
 * another seed shows that each world keeps its own record.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertNotShown;
import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.client.ClientFormManager;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;

import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.GameConsole;

class PersistenceTest {

    @Test
    void stateWrittenBySaveComesBackOnJoin() {
        String name = Game.join("Saved");
        // Two forced forms give the history human, chicken, enderman and a reincarnation count of
        // 2.
        Game.run("op " + name, "/rebirthascreatures force chicken", "/rebirthascreatures force enderman");
        ReincarnationState state = Game.state(name);
        state.setMerit(95);
        state.setHasDiedOnce(true);
        state.setBlessingCharges(3);
        state.setEvolutionPending(true);
        state.unlockTalent("all_knowing");
        state.getBondData().put("enderman", 4);
        Game.run("leave " + name);
        // Without this clear, the join could reuse the cached object and nothing would be shown to
        // load.
        ReincarnationStateManager.getAllStates().clear();

        Game.run("join " + name);
        ReincarnationState loaded = Game.state(name);
        assertEquals("enderman", loaded.getCurrentFormId());
        assertEquals(95, loaded.getMerit());
        assertEquals(2, loaded.getReincarnationCount());
        assertEquals("chicken", loaded.getLastFormId());
        assertEquals("human", loaded.getSecondLastFormId());
        assertTrue(loaded.hasDiedOnce());
        assertEquals(3, loaded.getBlessingCharges());
        assertEquals(Set.of("all_knowing"), loaded.getUnlockedTalents());
        assertEquals(Map.of("enderman", 4), loaded.getBondData());
        // Loaded attributes are only marked dirty; max health keeps the player default of 20 until
        // the next tick.
        assertTrue(loaded.isAttributesDirty());
        assertEquals(20.0f, Game.player(name).getMaxHealth());
        Game.run("tick 1");
        // 40 × 1.075 = 43.0.
        assertEquals(40.0 * (1 + 0.025 * 3), Game.player(name).getMaxHealth(), 1e-4); // 形态生命 + 羁绊等级 3
        // The saved pending evolution is offered on the 40th tick after joining (1 + 38 + 1), not
        // before.
        assertNotShown(Game.run("tick 38"), "evolve into");
        assertShown(Game.run("tick 1"), "[" + name + "] Your merit has grown by 100: evolve into another Legendary form?");
        Game.run("leave " + name, "join " + name, "tick 1");
        assertEquals(40.0 * (1 + 0.025 * 3), Game.player(name).getMaxHealth(), 1e-4); // 重新加入后羁绊加成仍在
    }

    @Test
    void anotherSeedResetsTheStateAndItsOwnWorldRestoresIt() throws Exception {
        String name = Game.join("Seeded");
        Game.run("op " + name, "/rebirthascreatures force pig", "/rebirthascreatures merit add " + name + " 70", "leave " + name);

        // Seed 2 and a fresh temporary folder make a separate world, where the same name starts
        // clean.
        GameConsole otherWorld = GameConsole.start("", Files.createTempDirectory("other"), 2L);
        otherWorld.perform("join " + name);
        ReincarnationState state = ReincarnationStateManager.getOrCreate(
                otherWorld.server().getPlayerList().getPlayerByName(name).getUUID());
        assertEquals("human", state.getCurrentFormId());
        assertEquals(0, state.getMerit());
        state.unlockTalent("lucky_reincarnation");
        otherWorld.perform("leave " + name);

        // These asserts read the object fetched in the other world, so they pass because rejoining
        // here loads the saved pig form, 70 merit and empty talent set into that same object.
        Game.run("join " + name);
        assertEquals("pig", state.getCurrentFormId());
        assertEquals(70, state.getMerit());
        assertEquals(Set.of(), state.getUnlockedTalents());
    }

    @Test
    void joiningSyncsFormsBothWays() {
        String wolf = Game.join("Wolf");
        Game.run("op " + wolf, "/rebirthascreatures force wolf");
        // Watcher joins after the wolf form is set, so that form must be sent to the newcomer.
        Game.joinLocal("Watcher");
        assertEquals("wolf", ClientFormManager.getOtherPlayerFormId(Game.player(wolf).getId()));

        String bat = Game.join("Bat");
        // Bat joins after Watcher, so its form must reach a client already connected.
        Game.run("op " + bat, "/rebirthascreatures force bat", "leave " + bat, "join " + bat);
        assertEquals("bat", ClientFormManager.getOtherPlayerFormId(Game.player(bat).getId()));
    }

    @Test
    void nbtRoundTrip() {
        ReincarnationState state = new ReincarnationState();
        state.recordFormHistory("spider");
        state.recordFormHistory("fox");
        // Two history records but one increment: the count is kept apart from the history.
        state.incrementReincarnationCount();
        state.setMerit(-12);
        state.setHasDiedOnce(true);
        state.setBlessingCharges(2);
        state.unlockTalent("lucky_reincarnation");
        state.getBondData().put("fox", 5);
        state.setCurrentFormSurvivalTicks(77);

        ReincarnationState copy = ReincarnationState.fromNbt(state.toNbt());
        assertEquals("fox", copy.getCurrentFormId());
        assertEquals("spider", copy.getLastFormId());
        assertEquals("human", copy.getSecondLastFormId());
        assertEquals(1, copy.getReincarnationCount());
        assertEquals(-12, copy.getMerit());
        assertTrue(copy.hasDiedOnce());
        assertEquals(2, copy.getBlessingCharges());
        assertEquals(Set.of("lucky_reincarnation"), copy.getUnlockedTalents());
        assertEquals(Map.of("fox", 5), copy.getBondData());
        assertEquals(77, copy.getCurrentFormSurvivalTicks());
    }
}
