package com.github.mitetra.rebirthascreatures;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationState;
import com.github.mitetra.rebirthascreatures.reincarnation.ReincarnationStateManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import standin.GameConsole;

/** Starts the stand-in game once per test JVM and gives each test fresh players. */
final class Game {
    static final Path WORLD;
    private static final GameConsole CONSOLE;
    /**
     * All tests share one world per JVM, so this counter keeps every player name unique.
     */
    private static int counter;
    private static String local;

    static {
        try {
            WORLD = Files.createTempDirectory("world");
            CONSOLE = GameConsole.start("", WORLD, 1L);
        } catch (Exception e) {
            // A failure here stops the class from loading, so every test that uses Game fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {}

    static GameConsole console() { return CONSOLE; }

    /** Runs console actions and returns the lines they printed. */
    static List<String> run(String... actions) {
        // The transcript is shared and keeps growing. Its size is noted first, then the new slice
        // is copied so the caller's list doesn't depend on later output.
        int from = GameConsole.transcript().size();
        for (String action : actions) CONSOLE.perform(action);
        return new ArrayList<>(GameConsole.transcript().subList(from, GameConsole.transcript().size()));
    }

    /** A new player joins (not the local one) and acts. */
    static String join(String base) {
        String name = base + (++counter);
        run("join " + name);
        return name;
    }

    /** A new local player (with the client) joins and acts; the previous local one leaves. */
    static String joinLocal(String base) {
        // Only one local player exists at a time, and the previous one leaves only if still
        // online.
        if (local != null && player(local) != null) run("leave " + local);
        local = base + (++counter);
        // The local name is set before the join so that this player joins as the local one.
        CONSOLE.setLocalName(local);
        run("join " + local);
        return local;
    }

    static ServerPlayer player(String name) {
        return CONSOLE.server().getPlayerList().getPlayerByName(name);
    }

    static ReincarnationState state(String name) {
        // player(name) is null for a name that isn't online, so this works only for online
        // players.
        return ReincarnationStateManager.getOrCreate(player(name).getUUID());
    }

    static void assertShown(List<String> lines, String fragment) {
        assertTrue(lines.stream().anyMatch(l -> l.contains(fragment)), () -> "'" + fragment + "' not in " + lines);
    }

    static void assertNotShown(List<String> lines, String fragment) {
        assertTrue(lines.stream().noneMatch(l -> l.contains(fragment)), () -> "'" + fragment + "' in " + lines);
    }
}
