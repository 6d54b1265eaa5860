/* Stand-in for Minecraft's Blocks: the few block kinds that the mod reads and the start places. */
package net.minecraft.world.level.block;

import java.util.Map;

public final class Blocks {
    public static final Block AIR = new Block("air", 0, false), STONE = new Block("stone", 1, true), REDSTONE_WIRE = new Block("redstone_wire", 0, false),
        WATER = new Block("water", 0, false), OAK_LOG = new Block("oak_log", 1, true), OAK_LEAVES = new Block("oak_leaves", 1, false), CHEST = new ChestBlock("chest");
    public static final Map<String, Block> BY_NAME = Map.of("air", AIR, "stone", STONE, "redstone_wire", REDSTONE_WIRE, "water", WATER, "oak_log", OAK_LOG, "oak_leaves", OAK_LEAVES, "chest", CHEST);
}
