/* Stand-in for Minecraft's BlockHitResult: a hit on one block. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    public BlockHitResult(Vec3 location, BlockPos pos, Type type) { super(location, type); this.pos = pos; }
    public BlockPos getBlockPos() { return pos; }
}
