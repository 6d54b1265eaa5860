/*
 * Detects a plus of redstone dust two or three blocks in front of a paired chest and makes that
 * chest the base. scan keeps an existing base armed while its cross is intact and the player stays
 * within 9 blocks; otherwise it searches a 9 × 5 × 9 box around the player for a cross and a
 * paired chest that points at it. suppressed excludes one chest from detection until its cross is
 * gone.
 */
package minutes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class Ritual {
    static BlockPos suppressed;

    static boolean dust(BlockPos probe) {
        return FiveMinutes.mc().level.getBlockState(probe).is(Blocks.REDSTONE_WIRE);
    }

    static boolean cross(BlockPos center) {
        return dust(center) && dust(center.north()) && dust(center.south()) && dust(center.east()) && dust(center.west());
    }

    /**
     * Looks along the chest's facing from both halves, first at distance 2 and then at 3; at each
     * distance the clicked half wins.
     */
    static BlockPos center(BlockPos chest) {
        if (chest == null || FiveMinutes.pair(chest) == null) return null;
        BlockState state = FiveMinutes.mc().level.getBlockState(chest);
        Direction facing = state.getValue(ChestBlock.FACING);
        BlockPos connected = ChestBlock.getConnectedBlockPos(chest, state);
        for (int distance = 2; distance <= 3; distance++) {
            BlockPos first = chest.relative(facing, distance);
            BlockPos second = connected.relative(facing, distance);
            if (cross(first)) return first;
            if (cross(second)) return second;
        }
        return null;
    }

    static void scan(Minecraft client) {
        // The suppression is lifted only when its chunk is loaded and its cross no longer exists,
        // so unloaded chunks keep it in place.
        if (suppressed != null && client.level.hasChunkAt(suppressed) && center(suppressed) == null) suppressed = null;
        if (FiveMinutes.base != null && center(FiveMinutes.base) != null
            && client.player.position().distanceToSqr(Vec3.atCenterOf(FiveMinutes.base)) < 81) {
            // Refreshes arming for another 200 ticks and skips the search while the current base
            // stays valid.
            FiveMinutes.armed = FiveMinutes.ticks + 200;
            return;
        }
        BlockPos player = client.player.blockPosition();
        for (BlockPos probe : BlockPos.betweenClosed(player.offset(-4, -2, -4), player.offset(4, 2, 4))) {
            if (!cross(probe)) continue;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                for (int distance = 2; distance <= 3; distance++) {
                    // FiveMinutes.pair is applied to the block two or three steps from the cross,
                    // and a non-null result is taken as the chest; the first match in scan order
                    // wins.
                    BlockPos chest = FiveMinutes.pair(probe.relative(direction, distance));
                    if (chest != null && !chest.equals(suppressed) && center(chest) != null) {
                        FiveMinutes.base = chest.immutable();
                        FiveMinutes.armed = FiveMinutes.ticks + 200;
                        FiveMinutes.say("Cross detected  •  Open the empty double chest");
                        client.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 0.55F);
                        return;
                    }
                }
            }
        }
    }
}
