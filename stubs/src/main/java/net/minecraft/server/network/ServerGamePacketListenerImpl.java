// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the packets it sends are shown on the console.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

import standin.GameConsole;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final boolean local;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean local) {
        this.player = player;
        this.local = local;
    }

    /** Whether this connection leads to the console's own client. */
    public boolean isLocal() { return local; }

    public void send(Packet packet) {
        String who = "[" + player.getName().getString() + "] ";
        if (packet instanceof ClientboundSetActionBarTextPacket p) GameConsole.print(who + "(action bar) " + p.text().getString());
        if (packet instanceof ClientboundSetTitleTextPacket p) GameConsole.print(who + "(title) " + p.text().getString());
        if (packet instanceof ClientboundSetSubtitleTextPacket p) GameConsole.print(who + "(subtitle) " + p.text().getString());
    }
}
