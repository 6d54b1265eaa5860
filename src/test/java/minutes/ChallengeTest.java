/* Challenge's rules: crediting deliveries, fresh counts, purges, the clock, the phases and the soul. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChallengeTest {
    @Test void acceptClearsTiersFocusesAndRedraws() {
        var run = new Challenge(1);
        // One iron ingot clears nothing yet still earns a second and a percent, and it moves focus
        // to the task it counts toward, index 2.
        assertEquals("Accepted  x1  +1s  +1%", run.accept("minecraft:iron_ingot", 1));
        assertEquals(2, run.focus);
        var furnace = run.tasks[1];
        // Two furnaces clear the Tricky task at index 1, which is redrawn with a fresh task and
        // zero progress, while focus stays at 2.
        assertEquals("Tricky cleared  x2  +37s  +16%", run.accept("minecraft:furnace", 2));
        assertEquals(2, run.focus);
        assertNotEquals(furnace, run.tasks[1]);
        assertEquals(0, run.progress[1]);
        assertEquals("Easy cleared  x9  +19s  +9%", run.accept("minecraft:spruce_log", 9));
        assertEquals(0, run.progress[0]);
        // A count of zero credits nothing and returns this notice.
        assertEquals("No new items", run.accept("minecraft:dirt", 0));
        run.unlocked = true;
        // With the goal unlocked and focus set to 4, a delivery leaves the focus there.
        run.focus = 4;
        run.accept("minecraft:iron_ingot", 1);
        assertEquals(4, run.focus);
    }

    @Test void aSecondPerSixteenUpToFour() {
        var run = new Challenge(1);
        assertEquals("Accepted  x16  +2s  +1%", run.accept("minecraft:dirt", 16));
        assertEquals("Accepted  x15", run.accept("minecraft:dirt", 15));
        assertEquals("Accepted  x1  +1s", run.accept("minecraft:dirt", 1));
        assertEquals("Accepted  x64  +2s", run.accept("minecraft:dirt", 64));
        // The four calls bring the running total of dirt to 16, 31, 32 and 96, and they credit 2,
        // 0, 1 and 2 seconds, 5 seconds or 100 ticks on top of the 6000-tick start.
        assertEquals(6000 + 20 * 5, run.time);
    }

    @Test void freshCountsOnlyWhatLiesAboveTheHighMark() {
        assertEquals(5, Challenge.fresh(10, 8, 15, 7));
        assertEquals(8, Challenge.fresh(0, 0, 8, 8));
        // When the first argument equals the third, nothing lies above the mark, so the count is
        // zero.
        assertEquals(0, Challenge.fresh(8, 0, 8, 8));
        // A third argument below the second gives zero even with a mark of zero.
        assertEquals(0, Challenge.fresh(0, 10, 4, 6));
    }

    @Test void purgeNeedsGrowthAndCoolsDown() {
        var run = new Challenge(1);
        // A new run has no growth yet, so a purge is refused.
        assertFalse(run.purge());
        // Two thousand elapsed ticks grow the infection enough for a purge to take effect.
        run.elapsed = 2000;
        double before = run.infection();
        assertTrue(run.purge());
        assertTrue(run.infection() < before);
        // A purge right after another is refused while it recharges, and 1300 ticks are enough to
        // charge it again.
        assertFalse(run.purge());
        for (int i = 0; i < 1300; i++) run.tick();
        assertTrue(run.purge());
    }

    @Test void clockAndSecondsRoundUp() {
        assertEquals("1:05", Challenge.clock(65));
        assertEquals("10:00", Challenge.clock(600));
        var run = new Challenge(1);
        // Time is kept in ticks and rounded up to whole seconds, so 21 ticks read as 2 seconds and
        // 1 tick reads as 1.
        run.time = 21;
        assertEquals(2, run.seconds());
        run.time = 1;
        assertEquals(1, run.seconds());
        run.breachTicks = 899;
        // With 899 of the breach's 900 ticks spent, the single tick left rounds up to 1 second.
        assertEquals(1, run.remaining());
    }

    @Test void tickRunsOutIntoTheBreachThenSurvives() {
        var run = new Challenge(1);
        run.time = 1202;
        run.tick();
        assertFalse(run.unlocked);
        // The second tick brings time from 1201 to 1200, sixty seconds, which unlocks the goal and
        // moves focus to 4.
        run.tick();
        assertTrue(run.unlocked);
        assertEquals(4, run.focus);
        run.time = 1;
        // A clock at 1 tick runs out on this tick, and the breach starts at full infection.
        run.tick();
        assertEquals(Challenge.Phase.BREACH, run.phase);
        assertEquals(1, run.infection());
        for (int i = 0; i < 899; i++) run.tick();
        assertEquals(Challenge.Phase.BREACH, run.phase);
        run.tick();
        assertEquals(Challenge.Phase.SURVIVED, run.phase);
        run.tick();
        // Ticks after SURVIVED do not advance breachTicks past 900.
        assertEquals(900, run.breachTicks);
    }

    @Test void integrityUnlocksTheSoulGoal() {
        var run = new Challenge(1);
        run.integrity = 75;
        // An integrity of 75 is enough for one tick to unlock the extreme goal.
        run.tick();
        assertTrue(run.extreme());
    }

    @Test void caughtOnlyInTheBreach() {
        var run = new Challenge(1);
        // Outside BREACH, being caught leaves the phase unchanged.
        run.caught();
        assertEquals(Challenge.Phase.REPAIR, run.phase);
        run.phase = Challenge.Phase.BREACH;
        run.caught();
        assertEquals(Challenge.Phase.OVERRUN, run.phase);
    }

    @Test void infectionGrowsWithAgeAndUrgencyAndNamesItsStage() {
        var run = new Challenge(1);
        assertEquals("Dormant", run.stage());
        run.elapsed = 7200;
        // At 7200 elapsed ticks, infection is 0.47, the Infested stage; an empty clock raises it
        // to 1, Critical, and a sealed run reports 0.
        assertEquals(.47, run.infection(), 1e-9);
        assertEquals("Infested", run.stage());
        run.time = 0;
        assertEquals(1, run.infection(), 1e-9);
        assertEquals("Critical", run.stage());
        run.phase = Challenge.Phase.SEALED;
        assertEquals(0, run.infection());
    }

    @Test void soulIsCollectedOnceAndOfferedForItsReward() {
        var run = new Challenge(1);
        // Collecting needs the goal unlocked, and offering needs a collected soul; a second
        // collect is refused.
        assertFalse(run.collect());
        run.unlocked = true;
        assertFalse(run.offer());
        assertTrue(run.collect());
        assertFalse(run.collect());
        run.integrity = 50;
        assertTrue(run.offer());
        assertEquals(100, run.integrity);
        assertEquals(Challenge.Phase.SEALED, run.phase);
        // The offering sets integrity to 100, seals the run with 9000 ticks on the clock and
        // clears the extreme flag.
        assertEquals(9000, run.time);
        assertFalse(run.extreme());
    }
}
