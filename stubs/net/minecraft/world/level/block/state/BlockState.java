/* Stand-in for Minecraft's BlockState: a block with its property values; shapes come from the block's collision box. */
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;
    public BlockState(Block block, Map<Property<?>, Object> values) { this.block = block; this.values = values; }
    /**
     * Adds any property, unlike the game, which throws when the block lacks it.
     */
    public <V> BlockState setValue(Property<V> key, V value) { var next = new HashMap<>(values); next.put(key, value); return new BlockState(block, next); }
    @SuppressWarnings("unchecked") public <V> V getValue(Property<V> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Cannot get property " + key.name() + " as it does not exist in " + block);
        return (V) values.get(key);
    }
    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey tag) { return tag.contains(block); }
    public boolean isAir() { return block == Blocks.AIR; }
    /**
     * The shape depends only on the block's height; level and position are ignored.
     */
    public VoxelShape getCollisionShape(ClientLevel level, BlockPos pos) {
        return block.height <= 0 ? VoxelShape.EMPTY : block.height >= 1 ? VoxelShape.BLOCK : new VoxelShape(new AABB(.0625, 0, .0625, .9375, block.height, .9375));
    }
    public boolean isCollisionShapeFullBlock(ClientLevel level, BlockPos pos) { return getCollisionShape(level, pos) == VoxelShape.BLOCK; }
    public boolean isSolidRender() { return block.opaque; }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
