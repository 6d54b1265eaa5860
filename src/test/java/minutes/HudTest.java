/* The HUD: the clock and the focused objective, the expanded tracker on the key, and notices for 65 ticks. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class HudTest {
    @Test void clockAndFocusedObjectiveThenTheExpandedTracker() {
        var play = new Play().started();
        // The collapsed HUD is five text pieces: the clock, a bar, and the focused objective
        // between brackets.
        assertEquals(List.of("[", "05:00", "|", "× 8 Logs", "]"), play.client.frame().text());
        play.client.key();
        play.client.tick(1);
        var text = play.text();
        // Each expanded row gives the count, the item and its tier, and the last row gives seal
        // percent, clock and infection stage.
        for (String row : new String[] {"× 2 Furnace\nTricky", "× 4 Iron ingot\nHard", "× 1 Diamond\nDiabolical", "Seal 0%  •  5m  •  Dormant"}) assertTrue(text.contains(row), row);
        play.client.key();
        play.client.tick(1);
        // A second press collapses the tracker back to the five pieces.
        assertEquals(5, play.client.frame().text().size());
    }

    @Test void noticesShowFor65Ticks() {
        var play = new Play().scene();
        while (FiveMinutes.ticks >= FiveMinutes.noticeUntil) play.client.tick(1);
        // Once the notice is up, 64 more ticks still show it, and the 65th clears it.
        play.client.tick(64);
        assertEquals("Cross detected  •  Open the empty double chest", play.text());
        play.client.tick(1);
        assertEquals("", play.text());
    }
}
