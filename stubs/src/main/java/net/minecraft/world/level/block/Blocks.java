// Stand-in for Minecraft's Blocks: air, the flat world's stone and the spider's cobweb.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = register(new Block("air", false));
    public static final Block STONE = register(new Block("stone", true));
    public static final Block COBWEB = register(new Block("cobweb", false));

    private Blocks() {}

    private static Block register(Block block) {
        BY_ID.put(block.getId(), block);
        return block;
    }

    /**
     * Only air, stone and cobweb exist here; any other id gives null.
     */
    public static Block byId(String id) {
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }
}
