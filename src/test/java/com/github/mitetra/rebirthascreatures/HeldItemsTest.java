/*
 * Checks the toggle key for held items on transformed players. The key flips the config, saves it
 * to rebirthascreatures.json, reports on the action bar and updates HiddenHandsTracker. The
 * held-item layer then skips drawing only for players who are both marked hidden and transformed.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.client.HiddenHandsTracker;
import com.github.mitetra.rebirthascreatures.config.ReincarnationConfig;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class HeldItemsTest {

    @Test
    void toggleKeyHidesATransformedPlayersHeldItems() throws Exception {
        String local = Game.joinLocal("Hands");
        String human = Game.join("Human");
        Game.run("hold shears", "as " + local, "hold shears", "/rebirthascreatures force wolf", "tick 20");
        int localId = Game.player(local).getId();
        int humanId = Game.player(human).getId();
        // Clears this id in the tracker so the first frame draws items, whatever earlier state
        // remains.
        HiddenHandsTracker.setHidden(localId, false);
        assertShown(Game.run("frame"), local + " (invisible): held items drawn");

        ReincarnationConfig config = ReincarnationConfig.getInstance();
        // Forces the config to "show", so the single key press below always switches it to hidden.
        if (!config.isShowHeldItemsWhenTransformed()) config.toggleShowHeldItemsWhenTransformed();
        List<String> out = Game.run("key toggle_hands", "tick 1");
        assertShown(out, "[" + local + "] (action bar) Held items are hidden while transformed");
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("rebirthascreatures.json"))
                .contains("\"showHeldItemsWhenTransformed\": false"));
        assertTrue(HiddenHandsTracker.isHidden(localId));

        // The human player is marked hidden too, yet still gets items drawn, because the layer
        // also checks the form.
        HiddenHandsTracker.setHidden(humanId, true);
        List<String> frame = Game.run("frame");
        assertShown(frame, local + " (invisible): held items not drawn");
        assertShown(frame, human + ": held items drawn");

        assertShown(Game.run("key toggle_hands", "tick 1"), "Held items are shown while transformed");
        assertEquals(false, HiddenHandsTracker.isHidden(localId));
        assertShown(Game.run("frame"), local + " (invisible): held items drawn");
    }
}
