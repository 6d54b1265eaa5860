/* Stand-in for Minecraft's BiomeColors: the water colour of the biome at a position. */
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

public final class BiomeColors {
    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) { return level.getWaterColor(pos); }
}
