/* The clock running out into the breach, surviving it, and being caught by a shade. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BreachTest {
    /** Runs the clock down to its last tick, with the chest screen open. */
    static Play breach() {
        var play = new Play().started();
        // With time at 2, the first tick leaves one tick on the clock, and the second tick, taken
        // after the chest is opened, runs it out.
        FiveMinutes.run.time = 2;
        play.client.tick(1);
        play.client.use(0, 64, 0);
        play.client.tick(1);
        return play;
    }
    /** Looks away from the gate until a shade's dash ends the run. */
    static void caught(Play play) {
        // Yaw 0 faces south, away from the chest at z 0 while the player stands at z 5.5.
        play.client.look(0, 0);
        // The 400-tick cap ends the loop if no shade ever reaches the player; otherwise it stops
        // on the tick the run stops being live.
        for (int i = 0; i < 400 && FiveMinutes.run.live(); i++) play.client.tick(1);
    }

    @Test void theLastTickAnnouncesTheBreachAndItIsSurvivedIn900Ticks() {
        var play = breach();
        assertEquals(Challenge.Phase.BREACH, FiveMinutes.run.phase);
        assertTrue(play.client.mc.getSoundManager().log.contains("fiveminutes:breach"));
        assertEquals("none", play.screen());
        // The breach lasts 900 ticks, shown as 45 seconds, and entering it closes the chest
        // screen.
        assertEquals("[ 00:45 ]\nBREACH  •  Watch them or dodge. One grab ends the run.", play.text());
        // Walled in, the player is out of every shade's sight.
        for (int y = 64; y < 67; y++) for (int x = -1; x <= 1; x++) for (int z = 4; z <= 6; z++) if (x != 0 || z != 5 || y == 66) play.client.place(x, y, z, "stone");
        // Stone fills x -1 to 1, z 4 to 6 and y 64 to 66, except the two blocks at x 0, z 5 where
        // the player stands, so the player ends up boxed in with a roof at y 66.
        play.client.tick(899);
        assertEquals(Challenge.Phase.BREACH, FiveMinutes.run.phase);
        play.client.tick(1);
        // The 900th breach tick, not the 899th, turns BREACH into SURVIVED.
        assertEquals(Challenge.Phase.SURVIVED, FiveMinutes.run.phase);
        assertTrue(play.text().contains("SURVIVED THE BREACH"));
    }

    @Test void aShadeCatchesAPlayerWhoLooksAwayAndTheCaptureRunsItsCourse() {
        var play = breach();
        var sounds = play.client.mc.getSoundManager();
        caught(play);
        assertEquals(Challenge.Phase.OVERRUN, FiveMinutes.run.phase);
        assertEquals("Abduction", play.screen());
        // Once caught, the HUD is hidden, the abyss and breach loops are stopped, and the last
        // sound is one of the three grab sounds.
        assertTrue(play.client.mc.gui.hud.isHidden());
        assertTrue(sounds.playing.stream().noneMatch(s -> s.event.location().path().matches("abyss|breach")));
        assertTrue(sounds.log.getLast().matches("fiveminutes:(stalker|hart|shroud)_grab"));
        play.client.tick(50);
        play.client.frame();
        // Fifty ticks into the capture, the camera is placed at the abduction's first view.
        assertEquals(Abduction.current().view(0).position(), play.client.camera.position());
        // After 104 ticks in all, the capture is over: the HUD returns and the CAUGHT summary
        // shows.
        play.client.tick(54);
        assertFalse(play.client.mc.gui.hud.isHidden());
        assertTrue(play.text().contains("CAUGHT"));
    }

    @Test void deathDuringTheCaptureClosesItWithNoSummary() {
        var play = breach();
        caught(play);
        assertEquals("Abduction", play.screen());
        play.client.die();
        play.client.tick(1);
        // Dying closes the capture screen, and the five extra ticks show that no summary screen
        // opens afterwards.
        assertEquals("none", play.screen());
        play.client.tick(5);
        assertEquals("none", play.screen());
    }
}
