/* The console's keys, aimed at and pressed with the mod's key: purge and end. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConsoleTest {
    @Test void purgeNeedsGrowthThenCharges() {
        var play = new Play().started();
        play.aimAtKey(1);
        // Standing before key 1 and looking at it selects it, and the HUD's last line names its
        // action.
        assertEquals(1, Console.aim());
        assertTrue(play.text().endsWith("Purge growth"));
        play.client.key();
        play.client.tick(1);
        // Just after the start nothing has grown, so the purge is refused.
        assertEquals("No contamination detected", play.text().lines().toList().getLast());
        // Four hundred and fifty ticks of growth give the purge something to remove.
        play.client.tick(450);
        play.client.key();
        play.client.tick(1);
        assertEquals("Purge active  •  Growth receding", play.text().lines().toList().getLast());
        play.client.tick(64);
        play.client.key();
        play.client.tick(1);
        // Sixty-five ticks after the purge it is still charging, and its wait is shown in whole
        // seconds.
        assertEquals("Purge charging  •  62s", play.text().lines().toList().getLast());
    }

    @Test void endAsksForASecondPressWithin60Ticks() {
        var play = new Play().started();
        play.aimAtKey(2);
        play.client.key();
        play.client.tick(1);
        assertEquals("Press [" + FiveMinutes.label() + "] on END again to stop", play.text().lines().toList().getLast());
        // Sixty ticks outlast the confirmation window, so the next press asks again rather than
        // ending the run.
        play.client.tick(60);
        play.client.key();
        play.client.tick(1);
        assertNotNull(FiveMinutes.run);
        // A press within the window ends the run, clears the armed chest and unlocks it.
        play.client.key();
        play.client.tick(1);
        assertNull(FiveMinutes.run);
        assertNull(FiveMinutes.base);
        assertEquals("Run ended  •  Chest unlocked", play.text());
    }
}
