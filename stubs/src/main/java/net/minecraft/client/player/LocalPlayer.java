// Stand-in for Minecraft's LocalPlayer: the client's own player, following its ServerPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(Level level, String name, UUID uuid, ClientPacketListener connection) {
        super(level, name, uuid);
        this.connection = connection;
    }
}
