/*
 * Keeps one ReincarnationState per player UUID in a static, process-wide in-memory map.
 * getOrCreate lazily adds a default state, while get returns null for unknown players; nothing
 * here saves or loads the map.
 */
package com.github.mitetra.rebirthascreatures.reincarnation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class ReincarnationStateManager {
    private static final Map<UUID, ReincarnationState> playerStates = new HashMap<>();

    private ReincarnationStateManager() {}

    public static ReincarnationState getOrCreate(UUID playerUuid) {
        return playerStates.computeIfAbsent(playerUuid, k -> new ReincarnationState());
    }

    public static ReincarnationState get(UUID playerUuid) {
        return playerStates.get(playerUuid);
    }

    public static Map<UUID, ReincarnationState> getAllStates() {
        return playerStates;
    }

    public static ReincarnationStateManager get(MinecraftServer server) {
        return new ReincarnationStateManager();
    }

    public void setDirty() {}
}
