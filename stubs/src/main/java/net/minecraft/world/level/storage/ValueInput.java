// Stand-in for Minecraft's ValueInput: reads save data from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public Optional<ValueInput> child(String name) { return tag.getCompound(name).map(ValueInput::new); }
    public String getStringOr(String key, String fallback) { return tag.getString(key).orElse(fallback); }
    public int getIntOr(String key, int fallback) { return tag.getInt(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBoolean(key).orElse(fallback); }
    public Optional<Integer> getInt(String key) { return tag.getInt(key); }
}
