// Stand-in for Minecraft's EntityType: id, English name, category, size and how to make one.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final String id;
    private final String name;
    private final MobCategory category;
    private final float width, height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, String name, MobCategory category, float width, float height,
                      BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    /**
     * A type built with a null factory gives null.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory != null ? factory.apply(this, level) : null;
    }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getId() { return id; }
    /**
     * A literal English name here, where Minecraft's gives translatable text.
     */
    public Component getDescription() { return Component.literal(name); }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
