// Stand-in for Minecraft's Items: the vanilla items the mod names, plus an iron helmet to wear.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item BOWL = register("bowl", "Bowl", new Item.Properties());
    public static final Item MILK_BUCKET = register("milk_bucket", "Milk Bucket", new Item.Properties().stacksTo(1));
    public static final Item MUSHROOM_STEW = register("mushroom_stew", "Mushroom Stew", new Item.Properties().stacksTo(1));
    public static final Item SHEARS = register("shears", "Shears", new Item.Properties().durability(238));
    public static final Item IRON_HELMET = register("iron_helmet", "Iron Helmet", new Item.Properties().durability(165));
    public static final Dyed WOOL = new Dyed(register("white_wool", "White Wool", new Item.Properties()));

    private Items() {}

    private static Item register(String id, String englishName, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.parse(id));
        properties.englishName = englishName;
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }

    /** An item that comes in colours; the stand-in has the white one. */
    public record Dyed(Item white) {}
}
