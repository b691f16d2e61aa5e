// Stand-in for Minecraft's ValueOutput: writes save data into a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public ValueOutput child(String name) {
        CompoundTag child = new CompoundTag();
        tag.put(name, child);
        return new ValueOutput(child);
    }

    public void putString(String key, String value) { tag.putString(key, value); }
    public void putInt(String key, int value) { tag.putInt(key, value); }
    public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
}
