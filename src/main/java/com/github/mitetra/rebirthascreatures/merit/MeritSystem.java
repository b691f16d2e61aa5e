/*
 * Turns kills into merit changes based on the killer's and the victim's alignments, and maps a
 * victim entity to an alignment. A static table fixes the alignment of listed mob types. Unlisted
 * types fall back to their mob category. Players always map to PLAYER. getVictimAlignment yields
 * values of the kind calculateMeritChange takes as its victim argument.
 */
package com.github.mitetra.rebirthascreatures.merit;

import com.github.mitetra.rebirthascreatures.entity.EntityAlignment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;

public final class MeritSystem {

    /**
     * Filled once by the static block and only read afterwards. Lookup is by entity type.
     */
    private static final Map<EntityType<?>, EntityAlignment> ENTITY_ALIGNMENTS = new HashMap<>();

    static {
        register(EntityTypes.CHICKEN, EntityAlignment.FRIENDLY);
        register(EntityTypes.COW, EntityAlignment.FRIENDLY);
        register(EntityTypes.MOOSHROOM, EntityAlignment.FRIENDLY);
        register(EntityTypes.SHEEP, EntityAlignment.FRIENDLY);
        register(EntityTypes.PIG, EntityAlignment.FRIENDLY);
        register(EntityTypes.VILLAGER, EntityAlignment.FRIENDLY);
        register(EntityTypes.ALLAY, EntityAlignment.FRIENDLY);
        register(EntityTypes.RABBIT, EntityAlignment.FRIENDLY);
        register(EntityTypes.TURTLE, EntityAlignment.FRIENDLY);
        register(EntityTypes.PANDA, EntityAlignment.FRIENDLY);
        register(EntityTypes.SPIDER, EntityAlignment.NEUTRAL);
        register(EntityTypes.FOX, EntityAlignment.NEUTRAL);
        register(EntityTypes.WOLF, EntityAlignment.NEUTRAL);
        register(EntityTypes.ENDERMAN, EntityAlignment.NEUTRAL);
        register(EntityTypes.BAT, EntityAlignment.NEUTRAL);
        register(EntityTypes.BEE, EntityAlignment.NEUTRAL);
        register(EntityTypes.DOLPHIN, EntityAlignment.NEUTRAL);
        register(EntityTypes.LLAMA, EntityAlignment.NEUTRAL);
        register(EntityTypes.ZOMBIE, EntityAlignment.HOSTILE);
        register(EntityTypes.SKELETON, EntityAlignment.HOSTILE);
        register(EntityTypes.CREEPER, EntityAlignment.HOSTILE);
        register(EntityTypes.STRAY, EntityAlignment.HOSTILE);
        register(EntityTypes.PHANTOM, EntityAlignment.HOSTILE);
        register(EntityTypes.WITHER_SKELETON, EntityAlignment.HOSTILE);
        register(EntityTypes.GHAST, EntityAlignment.HOSTILE);
    }

    /**
     * Null types are skipped, so the table never holds a null key.
     */
    private static void register(EntityType<?> type, EntityAlignment alignment) {
        if (type != null) {
            ENTITY_ALIGNMENTS.put(type, alignment);
        }
    }

    private MeritSystem() {
    }

    /**
     * A null killer gives 0. Killing a player costs 20 for any non-hostile killer and earns a
     * hostile killer 20. Killing a hostile earns non-hostiles 1, while a hostile killing a hostile
     * loses 1. The tables differ in small ways: FRIENDLY killing FRIENDLY is -1 but FRIENDLY
     * killing NEUTRAL is -2, while PLAYER and NEUTRAL killers lose 2 for FRIENDLY and 1 for
     * NEUTRAL.
     */
    public static int calculateMeritChange(EntityAlignment killerAlignment, EntityAlignment victimAlignment) {
        if (killerAlignment == null) {
            return 0;
        }
        return switch (killerAlignment) {
            case PLAYER -> switch (victimAlignment) {
                case PLAYER -> -20;
                case FRIENDLY -> -2;
                case NEUTRAL -> -1;
                case HOSTILE -> 1;
            };
            case FRIENDLY -> switch (victimAlignment) {
                case PLAYER -> -20;
                case FRIENDLY -> -1;
                case NEUTRAL -> -2;
                case HOSTILE -> 1;
            };
            case NEUTRAL -> switch (victimAlignment) {
                case PLAYER -> -20;
                case FRIENDLY -> -2;
                case NEUTRAL -> -1;
                case HOSTILE -> 1;
            };
            case HOSTILE -> switch (victimAlignment) {
                case PLAYER -> 20;
                case FRIENDLY -> 1;
                case NEUTRAL -> 1;
                case HOSTILE -> -1;
            };
        };
    }

    public static EntityAlignment getVictimAlignment(LivingEntity victim) {
        // The player check comes first, so players never reach the table or the category fallback.
        if (victim instanceof Player) {
            return EntityAlignment.PLAYER;
        }

        EntityAlignment registered = ENTITY_ALIGNMENTS.get(victim.getType());
        if (registered != null) {
            return registered;
        }

        // Fall back to the mob category for unregistered entity types
        MobCategory category = victim.getType().getCategory();
        // A type with no category is treated as NEUTRAL.
        if (category == null) {
            return EntityAlignment.NEUTRAL;
        }

        // Matched by category name. "monster" gives HOSTILE. "creature" and "water_creature" give
        // FRIENDLY. "ambient", "water_ambient" and any other name give NEUTRAL. For example, a
        // witch is not in the table but is in the monster category, so it scores HOSTILE.
        String categoryName = category.getName();
        if ("monster".equals(categoryName)) {
            return EntityAlignment.HOSTILE;
        } else if ("creature".equals(categoryName)) {
            return EntityAlignment.FRIENDLY;
        } else if ("ambient".equals(categoryName)) {
            return EntityAlignment.NEUTRAL;
        } else if ("water_creature".equals(categoryName)) {
            return EntityAlignment.FRIENDLY;
        } else if ("water_ambient".equals(categoryName)) {
            return EntityAlignment.NEUTRAL;
        }

        return EntityAlignment.NEUTRAL;
    }
}
