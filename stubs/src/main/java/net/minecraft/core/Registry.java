// Stand-in for Minecraft's Registry: values by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public static <T> T register(Registry<? super T> registry, ResourceKey<T> key, T value) {
        // A duplicate id silently replaces the value; Minecraft's registry rejects duplicates.
        registry.entries.put(key.identifier(), value);
        return value;
    }

    public T getValue(Identifier id) {
        return entries.get(id);
    }
}
