/* A level change ends any run and clears its state. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class EndTest {
    static Play infested() {
        var play = new Play().started();
        // The same setup as DrawTest's, time 560 plus 150 ticks, brings on the growth and the
        // swarm.
        FiveMinutes.run.time = 560;
        play.client.tick(150);
        assertFalse(Rift.swarm.isEmpty());
        return play;
    }
    static void cleared(Play play) {
        assertNull(FiveMinutes.run);
        assertNull(FiveMinutes.base);
        assertTrue(Rift.swarm.isEmpty());
        assertNull(Souls.orb);
        // Once cleared, waterColor hands back the colour it is given unchanged.
        assertEquals(0x3F76E4, Storm.waterColor(play.client.mc.player.blockPosition(), 0x3F76E4));
        assertEquals(Map.of(), play.client.frame().geometry());
    }

    @Test void aNewLevelEndsTheRun() {
        var play = infested();
        // Loading a new level ends the run on the next tick.
        play.client.level();
        play.client.tick(1);
        cleared(play);
    }

    @Test void aNewLevelDuringTheCaptureClosesIt() {
        var play = BreachTest.breach();
        BreachTest.caught(play);
        assertEquals("Abduction", play.screen());
        play.client.level();
        play.client.tick(1);
        cleared(play);
        assertEquals("none", play.screen());
        // The capture screen is closed and the HUD it hid is shown again.
        assertFalse(play.client.mc.gui.hud.isHidden());
    }
}
