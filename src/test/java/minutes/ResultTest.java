/* The result screen: its title when a run ends, the key reopening it, and its button. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ResultTest {
    @Test void sealedRunShowsItsSummaryAndTheButtonFinishesIt() {
        var play = new Play().started();
        FiveMinutes.run.integrity = 91;
        // Nine percent from the logs takes 91 to 100, which seals the run and opens the result
        // screen.
        play.deliver();
        assertEquals("Display", play.screen());
        assertTrue(play.text().contains("PORTAL SEALED"));
        play.client.escape();
        assertEquals("none", play.screen());
        play.client.key();
        play.client.tick(1);
        // After closing the result screen, the key reopens it while the run is sealed.
        assertEquals("Display", play.screen());
        // The button at 213 190 finishes the sealed run at once, and Ritual.suppressed keeps the
        // chest's position.
        play.client.click(213, 190);
        assertNull(FiveMinutes.run);
        assertEquals(Play.CHEST, Ritual.suppressed);
        assertEquals("none", play.screen());
    }

    @Test void liveRunEndsOnlyOnTheSecondClick() {
        var play = new Play().started();
        play.client.mc.gui.setScreen(new Display());
        assertTrue(play.text().contains("Portal repair   5:00"));
        // On a live run, the first click only asks for confirmation; the second ends it.
        play.client.click(213, 190);
        assertNotNull(FiveMinutes.run);
        assertTrue(play.text().contains("Confirm end run"));
        play.client.click(213, 190);
        assertNull(FiveMinutes.run);
    }
}
