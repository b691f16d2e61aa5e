// Stand-in for Minecraft's InteractionResult: whether an interaction was handled.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, FAIL, PASS
}
