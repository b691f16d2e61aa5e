// Stand-in for Minecraft's ServerLevel: the server's overworld, with its seed and clock.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;

    public ServerLevel(MinecraftServer server, long seed) {
        super(false);
        this.server = server;
        this.seed = seed;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public long getOverworldClockTime() { return server.getTickCount(); }
    public long getSeed() { return seed; }
}
