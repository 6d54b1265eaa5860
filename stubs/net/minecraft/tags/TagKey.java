/* Stand-in for Minecraft's block tag: a named set of blocks. */
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.level.block.Block;

public record TagKey(String name, Set<Block> blocks) {
    public boolean contains(Block block) { return blocks.contains(block); }
}
