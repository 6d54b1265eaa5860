/* Arming a double chest: by the periodic scan, by the key on the aimed chest, and by using it. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

class ArmingTest {
    /**
     * Play.scene lays a double chest with a cross two blocks ahead and stands the player beside
     * it, and twelve ticks are enough for the periodic scan to arm the chest without any key press
     * or use.
     */
    @Test void scanArmsTheChestByItsCross() {
        var play = new Play().scene();
        play.client.tick(12);
        assertEquals(Play.CHEST, FiveMinutes.base);
        assertEquals("Cross detected  •  Open the empty double chest", play.text());
        // The chime is the last sound logged, so it is the one played when the chest was armed.
        assertEquals("minecraft:block.amethyst_block.chime", play.client.mc.getSoundManager().log.getLast());
    }

    @Test void keyArmsTheAimedChestOrSaysWhatIsMissing() {
        var play = new Play();
        play.client.chest(0, 64, 0, net.minecraft.core.Direction.SOUTH);
        // Twenty blocks south of the chest, the player is left to arm it with the key alone.
        play.client.move(.5, 64, 20.5);
        play.client.tick(1);
        // Nothing is aimed at yet, so the first press only prompts for a target.
        play.client.key();
        play.client.tick(1);
        assertEquals("Aim at a double chest and press [" + FiveMinutes.label() + "]", play.text());
        // Aiming at the right half, -1 64 0, still counts because the pair resolves to the left
        // half.
        play.client.aim(new BlockPos(-1, 64, 0));
        play.client.key();
        play.client.tick(1);
        assertEquals("Make a + with 5 redstone dust in front of the chest", play.text());
        // A cross three blocks ahead is accepted as well as one two blocks ahead.
        play.cross(3);
        play.client.key();
        play.client.tick(1);
        assertEquals("Open this empty double chest to start", play.text());
        assertEquals(Play.CHEST, FiveMinutes.base);
    }

    @Test void usingTheChestArmsIt() {
        var play = new Play();
        play.client.chest(0, 64, 0, net.minecraft.core.Direction.SOUTH);
        play.cross(2);
        play.client.move(.5, 64, 20.5);
        play.client.tick(1);
        // Using the right half arms the chest by its left half and opens the Depot screen rather
        // than the plain container screen.
        play.client.use(-1, 64, 0);
        assertEquals(Play.CHEST, FiveMinutes.base);
        assertEquals("Depot", play.screen());
    }
}
