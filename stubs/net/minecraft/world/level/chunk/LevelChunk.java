/* Stand-in for Minecraft's LevelChunk: a loaded 16 x 16 column of the level, read through its sections. */
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.Blocks;

public class LevelChunk {
    private final LevelChunkSection[] sections = new LevelChunkSection[ClientLevel.SECTIONS];
    public LevelChunk(ClientLevel level, int x, int z) {
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        for (var e : level.blocks.entrySet()) {
            var p = e.getKey(); int i = level.getSectionIndexFromSectionY(p.getY() >> 4);
            // Only water marks a section fluid; lava or waterlogged blocks would in the game.
            if (p.getX() >> 4 == x && p.getZ() >> 4 == z && i >= 0 && i < sections.length && e.getValue().is(Blocks.WATER)) sections[i].fluid = true;
        }
    }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int i) { return sections[i]; }
    public static class LevelChunkSection { boolean fluid; public boolean hasFluid() { return fluid; } }
}
