/*
 * Tests what players can do to transformed players, and what forms do when they hit or are hit. It
 * uses the console actions "use", "attack" and "hurt" as the current acting player. Chance-based
 * outcomes are run many times through repeat and must each appear at least once.
 */
package com.github.mitetra.rebirthascreatures;

import static com.github.mitetra.rebirthascreatures.Game.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class InteractionTest {

    /** A new operator in the given form. */
    private static String as(String form) {
        // The form id doubles as the name base. The new player, who acts next after joining, is
        // made operator so it can force itself into that form.
        String name = Game.join(form);
        Game.run("op " + name, "/rebirthascreatures force " + form);
        return name;
    }

    private static ItemStack held(String name) {
        return Game.player(name).getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void milkingAndShearingTransformedPlayers() {
        String cow = as("cow");
        String milker = Game.join("Milker");
        // The first use of a bowl on a cow player gives a milk bucket; an immediate second use
        // leaves the bowl unchanged.
        Game.run("hold bowl", "use " + cow);
        assertTrue(held(milker).is(Items.MILK_BUCKET));
        Game.run("hold bowl", "use " + cow);
        assertTrue(held(milker).is(Items.BOWL));

        String mooshroom = as("mooshroom");
        // From a mooshroom player, one of three bowls becomes mushroom stew, placed in the next
        // inventory slot.
        Game.run("as " + milker, "hold bowl 3", "use " + mooshroom);
        assertEquals(2, held(milker).getCount());
        assertTrue(Game.player(milker).getInventory().items.get(1).is(Items.MUSHROOM_STEW));

        String sheep = as("sheep");
        // The shears lose one point of durability and drop a single wool item entity holding 1 to
        // 3 wool.
        Game.run("as " + milker, "hold bowl", "use " + sheep, "hold shears", "use " + sheep);
        assertEquals(1, held(milker).getDamageValue());
        List<ItemEntity> wool = Game.player(sheep).level().getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity i && i.getItem().is(Items.WOOL.white())).map(e -> (ItemEntity) e).toList();
        assertEquals(1, wool.size());
        int count = wool.get(0).getItem().getCount();
        assertTrue(count >= 1 && count <= 3);
    }

    @Test
    void formHitsAndTheFoxDodge() {
        String zombie = as("zombie");
        Game.player(zombie).setHealth(10);
        // A zombie at 10 health attacks thirty times: it ends above 10 health, and at least one
        // hit applies hunger 2.
        List<String> hits = Game.run(repeat("attack pig", 30));
        assertTrue(Game.player(zombie).getHealth() > 10);
        assertTrue(hits.stream().anyMatch(l -> l.contains("hunger 2")));

        as("wither_skeleton");
        // Every wither skeleton hit applies wither 2 for 60 ticks.
        for (String line : Game.run(repeat("attack cow", 5))) assertShown(List.of(line), "wither 2 (60 ticks)");

        as("wolf");
        List<String> bites = Game.run(repeat("attack cow", 40));
        // Wolf bites sometimes apply wither 1 and sometimes no effect.
        assertTrue(bites.stream().anyMatch(l -> l.contains("wither 1 (60 ticks)")));
        assertTrue(bites.stream().anyMatch(l -> l.contains("effects []")));

        String fox = as("fox");
        List<String> hurts = Game.run(repeat("hurt 0.1", 60));
        // Across 60 light hits the fox both dodges and takes damage at least once. Hits from a
        // creative-mode player are never dodged.
        assertTrue(hurts.contains(fox + " took no damage"));
        assertTrue(hurts.stream().anyMatch(l -> l.startsWith(fox + " took 0.1 damage")));
        String creative = Game.join("Creative");
        Game.run("gamemode creative", "as " + fox);
        assertTrue(Game.run(repeat("hurt 0.1 " + creative, 40)).stream().allMatch(l -> l.startsWith(fox + " took 0.1")));
    }

    @Test
    void blessingItemGivesAnotherPlayerACharge() {
        String giver = Game.join("Giver");
        String taker = Game.join("Taker");
        // The giver holds 2 blessings and uses one on the taker, which prints the tooltip and a
        // message to each player.
        List<String> out = Game.run("as " + giver, "hold rebirthascreatures:reincarnation_blessing 2", "use " + taker);
        assertShown(out, "holding 2 Reincarnation Blessing");
        assertShown(out, "Use on another player to bless their next rebirths");
        assertShown(out, "[" + giver + "] You gave " + taker + " a Reincarnation Blessing");
        assertShown(out, "[" + taker + "] " + giver + " gave you a Reincarnation Blessing");
        assertEquals(1, Game.state(taker).getBlessingCharges());
        assertEquals(1, held(giver).getCount());

        // Using the item on yourself prints nothing and gives no charge.
        assertEquals(List.of(), Game.run("use " + giver));
        assertEquals(0, Game.state(giver).getBlessingCharges());

        // In creative mode the giver still grants a charge, but the stack is not consumed.
        Game.run("gamemode creative", "use " + taker);
        assertEquals(2, Game.state(taker).getBlessingCharges());
        assertEquals(1, held(giver).getCount());
    }

    /**
     * Builds an array of identical actions for Game.run's varargs.
     */
    private static String[] repeat(String action, int times) {
        String[] actions = new String[times];
        java.util.Arrays.fill(actions, action);
        return actions;
    }
}
