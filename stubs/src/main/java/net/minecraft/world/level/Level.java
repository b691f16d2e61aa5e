// Stand-in for Minecraft's Level: a flat world (stone below y=0, air above unless set) with its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Level {
    /** The stand-in's one dimension. */
    private static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.parse("dimension"), Identifier.parse("overworld"));
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
        this.blocks = new LinkedHashMap<>();
    }

    /** A client's copy of a server level: it sees the same blocks. */
    public Level(Level server) {
        this.clientSide = true;
        // Shares the server's block map itself, so blocks set on either side show on both.
        this.blocks = server.blocks;
    }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    /**
     * Fixed values here: no server, a clock of 0 and never rain.
     */
    public MinecraftServer getServer() { return null; }
    public long getOverworldClockTime() { return 0; }
    public boolean isRaining() { return false; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Flags are ignored and true is always returned, where Minecraft returns false for an
     * unchanged state.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The blocks set since the world started. */
    public Map<BlockPos, BlockState> getPlacedBlocks() { return blocks; }

    /** The sky is visible when no solid block stands above. */
    public boolean canSeeSky(BlockPos pos) {
        int top = -1;
        for (BlockPos placed : blocks.keySet()) top = Math.max(top, placed.getY());
        for (int y = pos.getY() + 1; y <= top; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isSolid()) return false;
        }
        return true;
    }

    /** No solid block inside the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX - 1.0E-7); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY - 1.0E-7); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ - 1.0E-7); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).isSolid()) return false;
                }
            }
        }
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) { return entities.get(id); }
    public Collection<Entity> getAllEntities() { return entities.values(); }

    /** Hurts the living entities within twice the power, through the normal damage path; invulnerable players are skipped. */
    public void explode(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        // Unlike Minecraft, no block breaks, fire and interaction are ignored and cover never
        // lessens damage: with power 4 the reach is 8, a living entity 4 away has impact 0.5, and
        // it takes 0.375 × 7 × 8 + 1 = 22.
        double reach = power * 2.0;
        Vec3 center = new Vec3(x, y, z);
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!(e instanceof LivingEntity living)) continue;
            if (e instanceof Player player && player.getAbilities().invulnerable) continue;
            double distance = e.position().distanceTo(center);
            if (distance > reach) continue;
            double impact = 1.0 - distance / reach;
            living.hurt(new DamageSource(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }
}
