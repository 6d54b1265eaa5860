/*
 * Stand-in for Minecraft's ClientLevel: a flat level of stone below y 64 in which the start places
 * blocks by position, with a square of loaded chunks, its entities by id and the sections that were
 * marked for re-rendering. Every answer is read from that state.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClientLevel implements BlockAndTintGetter {
    public static final int MIN_SECTION = -4, SECTIONS = 24, FLOOR = 64;
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<Integer, Entity> entities = new HashMap<>();
    public final Set<Long> dirty = new LinkedHashSet<>();
    /** Each double chest's 54 stacks, by the position of its LEFT half; chest(pos) takes either half. */
    public final Map<BlockPos, ItemStack[]> chests = new HashMap<>();
    /** Chunks within this many chunks of the origin are loaded; the plains biome's water colour. */
    public int radius = 8, waterColor = 0x3F76E4;

    public BlockState getBlockState(BlockPos pos) { var s = blocks.get(pos); return s != null ? s : (pos.getY() < FLOOR ? Blocks.STONE : Blocks.AIR).defaultBlockState(); }
    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }
    public ItemStack[] chest(BlockPos pos) {
        var state = getBlockState(pos);
        return chests.computeIfAbsent(state.getValue(ChestBlock.TYPE) == ChestType.LEFT ? pos : ChestBlock.getConnectedBlockPos(pos, state), k -> { var all = new ItemStack[54]; Arrays.fill(all, ItemStack.EMPTY); return all; });
    }
    public boolean hasChunk(int x, int z) { return Math.abs(x) <= radius && Math.abs(z) <= radius; }
    public boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunkAt(pos.getX(), pos.getZ()); }
    public Entity getEntity(int id) { return entities.get(id); }
    public void addEntity(Entity e) { entities.put(e.getId(), e); }
    public ChunkSource getChunkSource() { return (x, z, status, load) -> hasChunk(x, z) ? new LevelChunk(this, x, z) : null; }
    public int getSectionIndexFromSectionY(int y) { return y - MIN_SECTION; }
    public void setSectionRangeDirty(int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) dirty.add(SectionPos.asLong(x, y, z));
    }
    /** The sky is seen when no placed block other than air stands at or above the position. */
    public boolean canSeeSky(BlockPos pos) {
        if (pos.getY() < FLOOR) return false;
        for (var e : blocks.entrySet()) if (e.getKey().getX() == pos.getX() && e.getKey().getZ() == pos.getZ() && e.getKey().getY() >= pos.getY() && !e.getValue().isAir()) return false;
        return true;
    }
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = FLOOR;
        for (var e : blocks.entrySet()) if (e.getKey().getX() == x && e.getKey().getZ() == z && !e.getValue().getCollisionShape(this, e.getKey()).isEmpty()) top = Math.max(top, e.getKey().getY() + 1);
        return top;
    }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delay) { Minecraft.getInstance().getSoundManager().played(sound.location()); }
    /** The collision boxes of the blocks that the box touches, in world coordinates. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> hits = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) for (int y = (int) Math.floor(box.minY); y < box.maxY; y++) for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
            var pos = new BlockPos(x, y, z); var shape = getBlockState(pos).getCollisionShape(this, pos);
            if (!shape.isEmpty() && shape.box.move(x, y, z).intersects(box)) hits.add(new VoxelShape(shape.box.move(x, y, z)));
        }
        return hits;
    }
    /** Walks the ray in steps of 1/32 of a block and stops at the first collision box it enters. */
    public HitResult clip(ClipContext ctx) {
        Vec3 d = ctx.to.subtract(ctx.from); int steps = (int) Math.ceil(d.length() * 32);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = ctx.from.add(d.scale(steps == 0 ? 0 : i / (double) steps)); var pos = BlockPos.containing(p);
            var shape = getBlockState(pos).getCollisionShape(this, pos);
            if (!shape.isEmpty() && shape.box.move(pos.getX(), pos.getY(), pos.getZ()).contains(p)) return new BlockHitResult(p, pos, HitResult.Type.BLOCK);
        }
        return new BlockHitResult(ctx.to, BlockPos.containing(ctx.to), HitResult.Type.MISS);
    }
    @Override public int getWaterColor(BlockPos pos) { return waterColor; }

    public interface ChunkSource { LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load); }
}
