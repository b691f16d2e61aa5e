// Stand-in for Minecraft's ServerPlayer: a connected player on the server, saved and respawned by the host.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import standin.GameConsole;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** The stand-in keeps no vanilla save data of its own; mods add theirs here. */
    public void addAdditionalSaveData(ValueOutput output) {
    }

    public void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void die(DamageSource source) {
        GameConsole.print(getName().getString() + (source.getEntity() != null
                ? " was slain by " + source.getEntity().getName().getString() : " died"));
        server.respawn(this);
    }
}
