/*
 * Checks the client side of forms. This covers the local form copy that follows the player in
 * third person, camera distance per form, form mobs for other players including late-loaded ones,
 * HUD output and spider wall climbing. Form mobs live in the client level under offset ids: those
 * from 1000000 to 1999999 are the local player's, and 2000000 plus a player's id holds that other
 * player's form. The tests find them through these ids. Each test joins its own local player
 * through Game.joinLocal, which makes the previous local player leave.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertNotShown;
import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.client.ClientFormManager;
import com.github.mitetra.rebirthascreatures.network.FormSyncPayload;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class ClientTest {
    private final Minecraft client = Minecraft.getInstance();

    /** The local player's form entity: ids from 1000000; other players' start at 2000000. */
    private Mob localFormEntity() {
        // Selects by id range, not by the current player's id, so it returns the first local form
        // mob the level iterates, or null once none exists.
        return client.level.getAllEntities().stream().filter(e -> e.getId() >= 1000000 && e.getId() < 2000000 && e instanceof Mob)
                .map(e -> (Mob) e).findFirst().orElse(null);
    }

    @Test
    void localFormEntityFollowsThePlayer() {
        String name = Game.joinLocal("Shape");
        client.options.setCameraType(CameraType.FIRST_PERSON);
        // In first person the cow copy is invisible, has no AI, is parked at y -1000 and cannot be
        // picked. The player's own model is invisible too.
        Game.run("/rebirthascreatures force cow", "tp 3 0 4", "tick 1");
        Mob cow = localFormEntity();
        assertEquals(EntityTypes.COW, cow.getType());
        assertTrue(cow.isNoAi());
        assertTrue(cow.isInvisible());
        assertEquals(-1000, cow.getY());
        assertTrue(client.player.isInvisible());
        assertFalse(cow.isPickable());

        Game.run("key f5", "tick 1");
        // After f5 switches to third person, the copy becomes visible and stands at the player's
        // teleported position (3, 0, 4).
        assertFalse(cow.isInvisible());
        assertEquals(3.0, cow.getX());
        assertEquals(0.0, cow.getY());
        // getMaxZoom(4.0) gives 4.0 for a cow and 12.0 for a ghast, so the third-person distance
        // depends on the form.
        assertEquals(4.0f, new Camera().getMaxZoom(4.0F));
        Game.run("/rebirthascreatures force ghast", "tick 1");
        assertEquals(12.0f, new Camera().getMaxZoom(4.0F));

        Game.run("/rebirthascreatures force human");
        // Returning to human removes the copy. A freshly created cow is still pickable, so the
        // non-pickable flag applies only to form copies.
        assertNull(localFormEntity());
        assertTrue(((Mob) EntityTypes.COW.create(client.level, EntitySpawnReason.COMMAND)).isPickable());
        client.options.setCameraType(CameraType.FIRST_PERSON);
        Game.run("leave " + name);
        // Once the local player leaves, the client's local form falls back to "human".
        assertEquals("human", ClientFormManager.getLocalFormId());
    }

    @Test
    void otherPlayersFormsAndDisconnect() {
        String local = Game.joinLocal("Viewer");
        String pig = Game.join("Pig");
        Game.run("op " + pig, "/rebirthascreatures force pig");
        int pigId = Game.player(pig).getId();
        assertEquals(EntityTypes.PIG, client.level.getEntity(2000000 + pigId).getType());

        // a form for a player the client has not loaded yet is made once they appear
        int lateId = 424242;
        // A sync for id 424242, which has no entity yet, makes no mob at first. The fox appears
        // only after a Player with that id joins the level and ClientFormManager.tick runs.
        ClientPlayNetworking.receive(new FormSyncPayload(lateId, "fox"));
        assertNull(client.level.getEntity(2000000 + lateId));
        Player late = new Player(client.level, "Late", UUID.randomUUID());
        late.setId(lateId);
        client.level.addEntity(late);
        ClientFormManager.tick();
        assertEquals(EntityTypes.FOX, client.level.getEntity(2000000 + lateId).getType());

        Entity pigForm = client.level.getEntity(2000000 + pigId);
        // When the local viewer leaves, other players' form mobs are removed and their forms read
        // as "human" again.
        Game.run("leave " + local);
        assertFalse(pigForm.isAlive());
        assertEquals("human", ClientFormManager.getOtherPlayerFormId(pigId));
    }

    @Test
    void hudShowsMeritAndAbilityCooldown() {
        Game.joinLocal("Hud");
        Game.run("/rebirthascreatures force cow", "tick 20");
        // With no screen open, the merit HUD text is not drawn; opening the inventory shows merit
        // and form.
        assertNotShown(Game.run("frame"), "hud text");
        List<String> open = Game.run("screen inventory", "frame");
        assertShown(open, "Merit: [white]0 [gray]| Form: [yellow]Cow");
        Game.state(client.player.getName().getString()).setMerit(-5);
        // Within 20 ticks the HUD picks up the changed merit and shows the negative value in red.
        assertShown(Game.run("tick 20", "frame"), "Merit: [red]-5");
        Game.run("screen close", "key use_ability", "tick 1");
        // A cow has no ability, so pressing draws no cooldown ring.
        assertNotShown(Game.run("frame"), "hud filled");

        Game.run("/rebirthascreatures force skeleton", "tick 1", "key use_ability", "tick 1");
        List<String> ring = Game.run("frame");
        assertShown(ring, "hud filled");
        // The skeleton's ring shows the remaining time with one decimal, from 0.0 to 3.9.
        assertTrue(ring.stream().anyMatch(l -> l.matches("hud text \"[0-3]\\.\\d\" .*")));
    }

    @Test
    void spiderClimbsWalls() {
        String name = Game.joinLocal("Climber");
        Game.run("/rebirthascreatures force spider", "tp 600.5 0 0.5", "look 0 0",
                "setblock 600 0 1 stone", "setblock 600 1 1 stone");
        // Stone directly in front at z 1 counts as a wall, so the -0.5 fall speed is cancelled to
        // 0. Holding space climbs at 0.15, and shift lets the fall continue at -0.5. At x 610,
        // with no wall, the fall speed is left as it was.
        Game.player(name).setDeltaMovement(0, -0.5, 0);
        Game.run("tick 1");
        assertEquals(0.0, client.player.getDeltaMovement().y);
        Game.run("key space down", "tick 1");
        assertEquals(0.15, client.player.getDeltaMovement().y);
        Game.run("key space up", "key shift down", "tick 1");
        assertEquals(-0.5, client.player.getDeltaMovement().y);
        Game.run("key shift up", "tp 610.5 0 0.5", "tick 1");
        assertEquals(-0.5, client.player.getDeltaMovement().y);
    }
}
