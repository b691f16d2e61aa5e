// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server console) and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;

import standin.GameConsole;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean operator;

    public CommandSourceStack(MinecraftServer server, Entity entity, boolean operator) {
        this.server = server;
        this.entity = entity;
        this.operator = operator;
    }

    public Entity getEntity() { return entity; }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }
    public MinecraftServer getServer() { return server; }
    /**
     * Grants every permission to operators and none otherwise, whatever permission is asked.
     */
    public PermissionSet permissions() { return permission -> operator; }

    private String who() {
        return "[" + (entity != null ? entity.getName().getString() : "server") + "] ";
    }

    /**
     * Ignores broadcastToOps, which in Minecraft also relays the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        GameConsole.print(who() + message.get().getString());
    }

    public void sendFailure(Component message) {
        GameConsole.print(who() + "(error) " + message.getString());
    }

    public interface PermissionSet {
        boolean hasPermission(Permissions permission);
    }
}
