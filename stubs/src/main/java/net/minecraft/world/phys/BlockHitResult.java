// Stand-in for Minecraft's BlockHitResult: the block and face hit.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final Direction direction;

    /**
     * Holds no hit location or inside flag, unlike Minecraft's.
     */
    public BlockHitResult(Type type, BlockPos blockPos, Direction direction) {
        super(type);
        this.blockPos = blockPos;
        this.direction = direction;
    }

    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
}
