// Stand-in for Minecraft's Block: an id and whether it is solid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final BlockState defaultState;

    public Block(String id, boolean solid) {
        this.id = id;
        this.defaultState = new BlockState(this, solid);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public String getId() { return id; }
}
