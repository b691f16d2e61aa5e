// Stand-in for Minecraft's Direction: the six faces of a block.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    /** The horizontal direction a yaw faces: 0 south, 90 west, 180 north, 270 east. */
    public static Direction fromYRot(double yRot) {
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    /** The face of a block that a step of (dx, dy, dz) away from it leads through. */
    public static Direction fromStep(int dx, int dy, int dz) {
        for (Direction d : values()) {
            if (d.stepX == Integer.signum(dx) && dx != 0 || d.stepY == Integer.signum(dy) && dy != 0
                    || d.stepZ == Integer.signum(dz) && dz != 0) {
                return d;
            }
        }
        return UP;
    }
}
