// Stand-in for Minecraft's EntityTypes: the types the mod names, plus one vanilla type for each mob category the merit fallback reads.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = register(new EntityType<>("player", "Player", MobCategory.MISC, 0.6F, 1.8F, null));
    /**
     * Item, arrow, fireball and wither skull have no factory here, so create gives null for them,
     * though Minecraft can create each of these.
     */
    public static final EntityType<ItemEntity> ITEM = register(new EntityType<>("item", "Item", MobCategory.MISC, 0.25F, 0.25F, null));
    public static final EntityType<Entity> ARROW = register(new EntityType<>("arrow", "Arrow", MobCategory.MISC, 0.5F, 0.5F, null));
    public static final EntityType<Entity> FIREBALL = register(new EntityType<>("fireball", "Fireball", MobCategory.MISC, 1.0F, 1.0F, null));
    public static final EntityType<Entity> WITHER_SKULL = register(new EntityType<>("wither_skull", "Wither Skull", MobCategory.MISC, 0.3125F, 0.3125F, null));

    public static final EntityType<Mob> CHICKEN = mob("chicken", "Chicken", MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Mob> COW = mob("cow", "Cow", MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> MOOSHROOM = mob("mooshroom", "Mooshroom", MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> SHEEP = mob("sheep", "Sheep", MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Mob> PIG = mob("pig", "Pig", MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Mob> VILLAGER = mob("villager", "Villager", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> ALLAY = mob("allay", "Allay", MobCategory.CREATURE, 0.35F, 0.6F);
    public static final EntityType<Mob> RABBIT = mob("rabbit", "Rabbit", MobCategory.CREATURE, 0.4F, 0.5F);
    public static final EntityType<Mob> TURTLE = mob("turtle", "Turtle", MobCategory.CREATURE, 1.2F, 0.4F);
    public static final EntityType<Mob> PANDA = mob("panda", "Panda", MobCategory.CREATURE, 1.3F, 1.25F);
    public static final EntityType<Mob> SPIDER = mob("spider", "Spider", MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<Mob> FOX = mob("fox", "Fox", MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Mob> WOLF = mob("wolf", "Wolf", MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Mob> ENDERMAN = mob("enderman", "Enderman", MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Mob> BAT = mob("bat", "Bat", MobCategory.AMBIENT, 0.5F, 0.9F);
    public static final EntityType<Mob> BEE = mob("bee", "Bee", MobCategory.CREATURE, 0.7F, 0.6F);
    public static final EntityType<Mob> DOLPHIN = mob("dolphin", "Dolphin", MobCategory.WATER_CREATURE, 0.9F, 0.6F);
    public static final EntityType<Mob> LLAMA = mob("llama", "Llama", MobCategory.CREATURE, 0.9F, 1.87F);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", "Zombie", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON = mob("skeleton", "Skeleton", MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> CREEPER = mob("creeper", "Creeper", MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Mob> STRAY = mob("stray", "Stray", MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> PHANTOM = mob("phantom", "Phantom", MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Mob> WITHER_SKELETON = mob("wither_skeleton", "Wither Skeleton", MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Mob> GHAST = mob("ghast", "Ghast", MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<Mob> WITHER = mob("wither", "Wither", MobCategory.MONSTER, 0.9F, 3.5F);
    // Vanilla types the mod does not register, so that the category fallback can be reached
    public static final EntityType<Mob> HUSK = mob("husk", "Husk", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> HORSE = mob("horse", "Horse", MobCategory.CREATURE, 1.4F, 1.6F);
    public static final EntityType<Mob> SQUID = mob("squid", "Squid", MobCategory.WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<Mob> COD = mob("cod", "Cod", MobCategory.WATER_AMBIENT, 0.5F, 0.3F);

    private EntityTypes() {}

    /**
     * Every type made through this creates a plain Mob, never the species class Minecraft builds
     * for it.
     */
    private static EntityType<Mob> mob(String id, String name, MobCategory category, float width, float height) {
        return register(new EntityType<>(id, name, category, width, height, Mob::new));
    }

    private static <T extends Entity> EntityType<T> register(EntityType<T> type) {
        BY_ID.put(type.getId(), type);
        return type;
    }

    public static EntityType<?> byId(String id) {
        // Only the types listed here can be found; a minecraft: prefix is cut off by its ten
        // characters, and any other id gives null.
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }
}
