// Stand-in for Minecraft's Permissions: the permission an operator holds.
package net.minecraft.server.permissions;

public enum Permissions {
    COMMANDS_GAMEMASTER
}
