/* Stand-in for Minecraft's BlockAndTintGetter: where the renderer reads a position's water colour. */
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter { int getWaterColor(BlockPos pos); }
