/* Stand-in for Minecraft's Block: a block kind with its collision box top and whether it is solid. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final String name;
    /** Height of the collision box, 0 for blocks that have none; opaque blocks hide what is behind them. */
    public final double height;
    public final boolean opaque;
    private final BlockState state;
    public Block(String name, double height, boolean opaque) { this.name = name; this.height = height; this.opaque = opaque; state = new BlockState(this, java.util.Map.of()); }
    public BlockState defaultBlockState() { return state; }
    @Override public String toString() { return "minecraft:" + name; }
}
