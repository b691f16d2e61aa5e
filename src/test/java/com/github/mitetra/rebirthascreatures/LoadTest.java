/*
 * Confirms that the mod started on both sides. It checks for two key mappings and two HUD
 * elements, and that the local player can run status and sees the human default. Another joined
 * player is told the command is unknown.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import org.junit.jupiter.api.Test;

class LoadTest {

    @Test
    void loaderStartsTheModAndOnlyOperatorsGetTheCommand() {
        String op = Game.joinLocal("Op");
        // fabric.mod.json → onInitialize (commands) and onInitializeClient (keys, HUD)
        assertEquals(2, KeyMappingHelper.getMappings().size());
        assertEquals(2, HudElementRegistry.getElements().size());
        List<String> out = Game.run("/rebirthascreatures status");
        assertShown(out, "[" + op + "] === Rebirth Status ===");
        assertShown(out, "Form: Human (Common)");

        String guest = Game.join("Guest");
        // A joined player who is neither local nor operator gets the generic unknown-command
        // error.
        assertShown(Game.run("as " + guest, "/rebirthascreatures status"), "[" + guest + "] (error) Unknown or incomplete command");
    }
}
