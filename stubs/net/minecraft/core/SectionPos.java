/* Stand-in for Minecraft's SectionPos: packs a 16-block section's coordinates into one long. */
package net.minecraft.core;

public final class SectionPos {
    public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | (long) y & 0xFFFFFL; }
    public static int x(long p) { return (int) (p >> 42); }
    public static int y(long p) { return (int) (p << 44 >> 44); }
    public static int z(long p) { return (int) (p << 22 >> 42); }
}
