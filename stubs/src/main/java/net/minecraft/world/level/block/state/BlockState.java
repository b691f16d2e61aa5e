// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public record BlockState(Block block, boolean solid) {
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    /**
     * Fixed per block, not from its shape.
     */
    public boolean isSolid() { return solid; }
    public Block getBlock() { return block; }
}
