/* The swarm while repairing: its quota, hiding behind a tree and peeking, stopping when watched, and the cue when seen again. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

/**
 * Sets the run's time, ticks the client and checks Rift.swarm: how many shades it holds for a
 * given time, and how one shade hides by placed logs, moves, then holds still once looked at.
 */
class SwarmTest {
    @Test void aShadeHidesPeeksStopsWhenWatchedAndIsHeardWhenSeenAgain() {
        var play = new Play().started();
        // A five-log trunk whose base block should become the shade's cover.
        for (int y = 64; y < 69; y++) play.client.place(4, y, 9, "oak_log");
        FiveMinutes.run.time = 3920;
        play.client.look(0, 0);
        play.client.tick(1);
        assertEquals(1, Rift.swarm.size());
        var shade = Rift.swarm.getFirst();
        assertEquals(new BlockPos(4, 64, 9), shade.hunt.cover);
        var hidden = shade.p;
        assertTrue(hidden.distanceTo(play.client.mc.player.position()) > 6.5);
        play.client.tick(59);
        assertNotEquals(hidden, shade.p);
        // Half a block above the shade's position brings it into view for the next tick.
        play.lookAt(shade.p.add(0, .5, 0));
        var log = play.client.mc.getSoundManager().log;
        play.client.tick(1);
        assertTrue(log.contains("minecraft:entity.warden.heartbeat"));
        var seen = shade.p;
        play.client.tick(10);
        assertEquals(seen, shade.p);
    }

    @Test void theQuotaFollowsTheInfection() {
        var play = new Play().started();
        for (int[] step : new int[][] {{3920, 1}, {2240, 2}, {560, 4}, {5900, 0}}) {
            FiveMinutes.run.time = step[0];
            // Each step waits up to 300 ticks, so the count may rise or fall to its quota.
            for (int i = 0; i < 300 && Rift.swarm.size() != step[1]; i++) play.client.tick(1);
            assertEquals(step[1], Rift.swarm.size());
        }
    }
}
