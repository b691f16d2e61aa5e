// Stand-in for Minecraft's Entity: position, motion, rotation and the flags the mod reads; no physics beyond moving by its motion.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import standin.GameConsole;

public class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xOld, yOld, zOld;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double fallDistance;
    public boolean noPhysics;
    private boolean invisible, silent, customNameVisible, sprinting, shiftKeyDown, swimming, removed;
    private int remainingFireTicks;
    private final Random random = new Random();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    /**
     * Always the type's description; Minecraft returns a custom name first when one is set.
     */
    public Component getName() { return type.getDescription(); }
    public Random getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + type.getHeight() * 0.85; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    /** On the ground when the block right below the feet is solid. */
    public boolean onGround() {
        // Worked out from the block below on each call, where Minecraft keeps a flag set by
        // collision while moving.
        return level.getBlockState(BlockPos.containing(x, y - 0.01, z)).isSolid();
    }

    /**
     * Always false; Minecraft checks the fluid around the entity.
     */
    public boolean isInWater() { return false; }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public float getBbHeight() { return type.getHeight(); }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    /** Steps along the look direction from the eyes and stops on the first solid block. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 look = getLookAngle();
        BlockPos previous = BlockPos.containing(x, getEyeY(), z);
        for (double d = 0; d <= distance; d += 0.05) {
            // Samples a point every 0.05 blocks and treats any solid block as a full cube, where
            // Minecraft traces exact block shapes; partialTick and fluids are ignored.
            BlockPos pos = BlockPos.containing(x + look.x * d, getEyeY() + look.y * d, z + look.z * d);
            if (level.getBlockState(pos).isSolid()) {
                Direction face = Direction.fromStep(previous.getX() - pos.getX(), previous.getY() - pos.getY(),
                        previous.getZ() - pos.getZ());
                return new BlockHitResult(HitResult.Type.BLOCK, pos, face);
            }
            previous = pos;
        }
        return new BlockHitResult(HitResult.Type.MISS, BlockPos.containing(x + look.x * distance,
                getEyeY() + look.y * distance, z + look.z * distance), Direction.UP);
    }

    public double distanceTo(Entity other) {
        return position().distanceTo(other.position());
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void clearFire() { this.remainingFireTicks = 0; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Prints a console line instead of playing the sound; volume and pitch are ignored.
        if (!silent) GameConsole.print("(sound) " + sound.location() + " at " + getName().getString());
    }

    protected boolean isMovedByMotion() {
        return true;
    }

    /** One game tick: remembers the old position, burns down fire, and moves by the motion. */
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Adds the motion with no gravity, drag or block collision, unlike Minecraft's entity
        // tick.
        if (isMovedByMotion()) setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }

    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
