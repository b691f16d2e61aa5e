// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;

import standin.GameConsole;

public class ClientPacketListener {
    private final String playerName;

    public ClientPacketListener(String playerName) {
        this.playerName = playerName;
    }

    public void setActionBarText(ClientboundSetActionBarTextPacket packet) {
        // Prints to the console rather than showing it above the hotbar.
        GameConsole.print("[" + playerName + "] (action bar) " + packet.text().getString());
    }
}
