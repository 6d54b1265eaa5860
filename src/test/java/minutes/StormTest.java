/* The storm: rain under open sky, bolts and thunder, and the tinted water around the player. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

class StormTest {
    static final BlockPos NEAR = new BlockPos(3, 63, 5), FAR = new BlockPos(100, 63, 5);
    static final int PLAINS = 0x3F76E4;

    @Test void rainThunderAndTheWaterTintUntilTheRunEnds() {
        var play = new Play().started();
        play.client.place(3, 63, 5, "water");
        play.client.place(100, 63, 5, "water");
        var log = play.client.mc.getSoundManager().log;
        // From 2240 ticks, 200 more bring on the storm, with rain and thunder heard.
        FiveMinutes.run.time = 2240;
        play.client.tick(200);
        assertTrue(log.contains("minecraft:weather.rain"));
        assertTrue(log.contains("minecraft:entity.lightning_bolt.thunder"));
        int tinted = Storm.waterColor(NEAR, PLAINS);
        assertNotEquals(PLAINS, tinted);
        // Biome water colour follows waterColor near the player and stays at the plains colour at
        // x 100.
        assertEquals(tinted, BiomeColors.getAverageWaterColor(play.client.mc.level, NEAR));
        assertEquals(PLAINS, BiomeColors.getAverageWaterColor(play.client.mc.level, FAR));
        play.client.frame();
        long section = SectionPos.asLong(0, 3, 0);
        // The section holding x 0 to 15 keeps the tinted colour, while the one at section x 6,
        // blocks 96 to 111, gets none.
        assertEquals(tinted, play.client.water.get(section));
        assertFalse(play.client.water.containsKey(SectionPos.asLong(6, 3, 0)));
        // A stone at y 70 above the player shuts off the open sky, and the rain sound stops.
        play.client.place(0, 70, 5, "stone");
        log.clear();
        play.client.tick(34);
        assertFalse(log.contains("minecraft:weather.rain"));
        play.aimAtKey(2);
        // Two presses on END within the window end the run.
        play.client.key();
        play.client.tick(1);
        play.client.key();
        play.client.tick(1);
        assertNull(FiveMinutes.run);
        play.client.frame();
        assertEquals(PLAINS, play.client.water.get(section));
        // After the run ends, the section and the biome colour return to plains.
        assertEquals(PLAINS, BiomeColors.getAverageWaterColor(play.client.mc.level, NEAR));
    }

    @Test void waterColorBlendsInQuartersInsideTheStainOnly() {
        var play = new Play();
        play.client.move(32.5, 64, -15.5);
        // With the player at 32.5 -15.5, a storm level of 0.6 blends the colour, and the input's
        // alpha is kept in the result.
        Storm.tick(play.client.mc, .6);
        assertEquals(0xFF5C4080, Storm.waterColor(new BlockPos(35, 63, -10), 0xFF3F76E4));
        // The stain takes in x 79 even 15 blocks down and 32 blocks north, but not x 80, x -1 or y
        // 96.
        assertEquals(0x3F76E4, Storm.waterColor(new BlockPos(32 + 48, 63, -16), 0x3F76E4));
        assertNotEquals(0x3F76E4, Storm.waterColor(new BlockPos(32 + 47, 48, -16 - 32), 0x3F76E4));
        assertEquals(0x3F76E4, Storm.waterColor(new BlockPos(32 - 33, 64, -16), 0x3F76E4));
        assertEquals(0x3F76E4, Storm.waterColor(new BlockPos(32, 96, -16), 0x3F76E4));
        Storm.tick(play.client.mc, .9);
        // At 0.9 the stain colour replaces the water entirely, and at 0.3 the water is left
        // untouched.
        assertEquals(0x7A0A1D, Storm.waterColor(new BlockPos(32, 64, -16), 0x3F76E4));
        Storm.tick(play.client.mc, .3);
        assertEquals(0x3F76E4, Storm.waterColor(new BlockPos(32, 64, -16), 0x3F76E4));
    }
}
