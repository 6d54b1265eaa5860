/* Stand-in for Minecraft's BlockTags: the log and leaf tags over the stand-in's blocks. */
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey LOGS = new TagKey("logs", Set.of(Blocks.OAK_LOG)), LEAVES = new TagKey("leaves", Set.of(Blocks.OAK_LEAVES));
}
