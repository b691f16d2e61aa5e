// Stand-in for Minecraft's NBT Tag: a value that a CompoundTag or ListTag holds.
package net.minecraft.nbt;

public interface Tag {
}
