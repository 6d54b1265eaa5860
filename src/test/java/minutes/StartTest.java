/* Starting a run by opening the armed chest empty, and the refusal of a chest with anything in it. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class StartTest {
    @Test void openingTheArmedEmptyChestStartsTheRun() {
        var play = new Play().scene();
        play.client.tick(12);
        play.client.use(0, 64, 0);
        assertEquals("Depot", play.screen());
        // Using the chest opens Depot, but the run begins only on the next tick.
        assertNull(FiveMinutes.run);
        play.client.tick(1);
        // The run starts with 300 seconds in the REPAIR phase, and the chest screen is closed.
        assertEquals(300, FiveMinutes.run.seconds());
        assertEquals(Challenge.Phase.REPAIR, FiveMinutes.run.phase);
        assertEquals("none", play.screen());
    }

    @Test void aChestWithAnythingInItIsRefusedUntilTheKeyArmsItAgain() {
        var play = new Play().scene();
        // A single dirt in chest slot 5 makes the armed chest non-empty.
        play.client.put(0, 64, 0, 5, "dirt", 1);
        play.client.tick(12);
        play.client.use(0, 64, 0);
        play.client.tick(1);
        assertNull(FiveMinutes.run);
        assertNull(FiveMinutes.base);
        // The refusal disarms the chest and names the key to press, P.
        assertEquals("Empty the chest, then aim at it and press [P]", play.text());
        play.client.tick(24);
        play.client.use(0, 64, 0);
        assertNull(FiveMinutes.base);
        // Unarmed, the chest opens the plain container screen, not Depot.
        assertEquals("ContainerScreen", play.screen());
        play.client.escape();
        play.client.aim(Play.CHEST);
        // Pressing P while aiming at the chest arms it again.
        play.client.press(GLFW.GLFW_KEY_P);
        play.client.tick(1);
        assertEquals(Play.CHEST, FiveMinutes.base);
    }
}
